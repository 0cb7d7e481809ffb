/*
 * Expands the ${user.home} or ${classpath} placeholder in configured paths and returns a
 * filesystem path string or a URL; ${user.home} is checked first, so at most one placeholder is
 * expanded.
 */
package com.rallavex.bigmeta.mining.classification.algorithm;

import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;

import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;

public class PathHandler {

    @SneakyThrows
    public static String getHandledPath(String originPath) {
        if (StringUtils.isBlank(originPath)) {
            return originPath;
        }
        if (originPath.contains("${user.home}")) {
            return originPath.replace("${user.home}", System.getProperty("user.home"));
        }
        if (originPath.contains("${classpath}")) {
            // The leading slash makes Class.getResource search from the classpath root, so
            // ${classpath}/m/a.pmml becomes /m/a.pmml.
            String clsPath = originPath.replace("${classpath}/", "/");
            URL url = PathHandler.class.getResource(clsPath);
            Checker.check(url != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "not found the resource in classpath:" + clsPath);
            // Plus signs are escaped first so URLDecoder keeps them rather than turning them into
            // spaces.
            return URLDecoder.decode(url.getPath().replace("+", "%2B"), StandardCharsets.UTF_8.name());
        }
        return originPath;
    }

    @SneakyThrows
    public static URL getUrl(String originPath) {
        if (StringUtils.isBlank(originPath)) {
            return null;
        }
        if (originPath.contains("${classpath}")) {
            // ClassLoader.getResource expects no leading slash; a missing resource returns null
            // here instead of failing.
            String clsPath = originPath.replace("${classpath}/", "");
            return PathHandler.class.getClassLoader().getResource(clsPath);
        }

        return new URL("file:" + originPath);
    }
}
