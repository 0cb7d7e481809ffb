/*
 * Declares an empty class that has no fields, methods or state.
 */
package com.rallavex.bigmeta.common;

public class PropertiesUtil {
}
