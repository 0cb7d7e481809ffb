/*
 * Loads a MetaAlgorithm implementation class from a jar: the implementation's name is read from a
 * META-INF resource named after the interface, then loaded through a new URLClassLoader whose
 * parent is this class's loader.
 */
package com.rallavex.bigmeta.mining.classification.algorithm.jar;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.facade.spi.MetaAlgorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.PathHandler;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings
public class JarClassLoaderHelper {
    private static final Logger log = LoggerFactory.getLogger(JarClassLoaderHelper.class);

    public static Class<?> loadClass(String jarPath) {
        try {
            final URL url = PathHandler.getUrl(jarPath);
            // Parent delegation makes MetaAlgorithm resolve to the host's copy, so the caller's
            // cast to it succeeds.
            final URLClassLoader classLoader = new URLClassLoader(new URL[]{url}, JarClassLoaderHelper.class.getClassLoader());
            try {
                String implClsPath = String.format("META-INF/%s", MetaAlgorithm.class.getName());
                String implClassName;
                try (final InputStream in = classLoader.getResourceAsStream(implClsPath)) {
                    if (in == null) {
                        throw new BigMetaException(MiningErrorCode.NOT_FOUND_META_ALGORITHM_IMPLEMENTATION);
                    }
                    // Read in the platform default charset; the trim below strips a trailing
                    // newline.
                    implClassName = IOUtils.toString(in, Charset.defaultCharset());
                }
                Checker.check(StringUtils.isNotBlank(implClassName), MiningErrorCode.NOT_FOUND_META_ALGORITHM_IMPLEMENTATION);
                LogUtils.info(log, "load jar algorithm implement class:{}", implClassName);
                return classLoader.loadClass(StringUtils.trim(implClassName));
            } catch (Exception e) {
                // Closed only on failure; on success the loader stays open because the returned
                // class still loads through it.
                IOUtils.closeQuietly(classLoader);
                throw e;
            }
        } catch (Exception e) {
            log.error("load jar error", e);
            // Every failure, including the BigMetaExceptions above, is logged and rewrapped with
            // the jar path.
            throw new BigMetaException(MiningErrorCode.LOAD_JAR_ALGORITHM_ERROR, e, jarPath);
        }
    }

    /**
     * Throws NOT_FOUND_THE_JAR_1 when nothing exists at the path; it does not check that the path
     * is a readable file.
     */
    private static void checkJarExist(String jarFilePath) {
        File file = new File(jarFilePath);
        if (!file.exists()) {
            LogUtils.error(log, "未找到该jar:" + jarFilePath);
            throw new BigMetaException(MiningErrorCode.NOT_FOUND_THE_JAR_1, jarFilePath);
        }
    }
}
