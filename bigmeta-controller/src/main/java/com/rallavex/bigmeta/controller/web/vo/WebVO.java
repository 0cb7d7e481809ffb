/*
 * Declares a value-object class that has no fields or methods.
 */
package com.rallavex.bigmeta.controller.web.vo;

public class WebVO {


}
