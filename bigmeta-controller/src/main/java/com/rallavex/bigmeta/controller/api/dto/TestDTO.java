/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.rallavex.bigmeta.controller.api.dto;

public class TestDTO {
}
