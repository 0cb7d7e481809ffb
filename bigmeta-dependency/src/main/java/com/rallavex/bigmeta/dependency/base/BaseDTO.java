/*
 * Empty Serializable base type for data transfer objects to extend.
 */
package com.rallavex.bigmeta.dependency.base;

import java.io.Serializable;

public class BaseDTO implements Serializable {
    // 为了序列化
}
