/*
 * Returns the hex MD5 of a string's bytes in the platform default charset, or null for blank
 * input.
 */
package com.rallavex.bigmeta.lake.metaversion.utils;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.DigestUtils;

public class DigestUtil {

    public static String md5(String content) {
        if (StringUtils.isNotBlank(content)) {
            return DigestUtils.md5DigestAsHex(content.getBytes());
        } else {
            return null;
        }
    }
}
