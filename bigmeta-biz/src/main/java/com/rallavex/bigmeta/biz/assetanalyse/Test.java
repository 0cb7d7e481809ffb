/*
 * Declares an empty public class with no fields or methods.
 */
package com.rallavex.bigmeta.biz.assetanalyse;

public class Test {
}
