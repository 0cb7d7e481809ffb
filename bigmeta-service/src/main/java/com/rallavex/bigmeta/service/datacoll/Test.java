/*
 * Empty class that declares no fields or methods.
 */
package com.rallavex.bigmeta.service.datacoll;

public class Test {
}
