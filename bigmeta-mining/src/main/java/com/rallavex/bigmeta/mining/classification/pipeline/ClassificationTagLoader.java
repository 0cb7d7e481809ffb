/*
 * Loads the classification tag mapping once from the classification_tags.properties classpath
 * resource and caches it in a static map. getTags is synchronized, so concurrent first calls cause
 * a single load and later calls return the cached map.
 */
package com.rallavex.bigmeta.mining.classification.pipeline;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;

import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassificationTagLoader {
    private static final Logger log = LoggerFactory.getLogger(ClassificationTagLoader.class);

    /**
     * 分类打标签静态变量
     */
    private static Map<String, String> classificationTagsMap;


    /**
     * 获取标签
     *
     * @return tagMap
     */
    public static synchronized Map<String, String> getTags() {
        if (classificationTagsMap != null) {
            return classificationTagsMap;
        }
        Properties props = new Properties();
        // The properties become a String map through a JSON round trip; a missing resource makes
        // getResourceAsStream return null and load fail, which the catch reports as
        // PARAMS_CHECK_ERROR_1.
        try (InputStream in = ClassificationTagLoader.class.getResourceAsStream("/classification_tags.properties")) {
            props.load(in);
            classificationTagsMap = JSON.parseObject(JSON.toJSONString(props), new TypeReference<Map<String, String>>() {});
            return classificationTagsMap;
        } catch (Exception e) {
            // The cache stays null after a failure, so each later call retries the load.
            LogUtils.error(log, "load classification tag error", e);
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "load classification tags error");
        }
    }
}
