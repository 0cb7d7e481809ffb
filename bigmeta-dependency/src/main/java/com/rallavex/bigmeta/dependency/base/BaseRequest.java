package com.rallavex.bigmeta.dependency.base;

import java.io.Serializable;

/**
 * Base request
 */
public class BaseRequest implements Serializable{
    // 为了对象的序列化
}
