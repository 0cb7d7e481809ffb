/*
 * Appends "_", the current epoch millis, "_" and a random int from 10000 up to but not including
 * 99999, e.g. "t_<millis>_12345".
 */
package com.rallavex.bigmeta.common.util;

public class RandomUtils {

    /**
     * 拼接随机字符串
     */
    public static String appendRandomString(String text) {
        return text + "_" + System.currentTimeMillis() + "_" + org.apache.commons.lang3.RandomUtils.nextInt(10000, 99999) ;
    }
}
