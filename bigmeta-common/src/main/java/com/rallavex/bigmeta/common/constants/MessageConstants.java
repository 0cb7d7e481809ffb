/*
 * Message topic names for sample data, propagation and version change, each paired with a
 * dead-letter topic.
 */
package com.rallavex.bigmeta.common.constants;

/**
 * 消息主题相关常量
 */
public class MessageConstants {

    /**
     * 样例数据相关主题
     */
    public static final String SAMPLE_TOPIC_NAME = "bigmeta-sample-data-topic";
    /**
     * The dead-letter name is the main topic plus ".DLT", giving "bigmeta-sample-data-topic.DLT".
     */
    public static final String SAMPLE_TOPIC_NAME_DLT = SAMPLE_TOPIC_NAME + ".DLT";
    public static final String PROPAGATION_TOPIC_NAME = "bigmeta-propagation-data-topicdemo050";
    public static final String PROPAGATION_TOPIC_NAME_DLT = "bigmeta-propagation-data-topic.DLT";

    /**
     * 版本变更相关主题
     */
    public static final String VERSION_CHANGE_TOPIC_NAME = "bigmeta-version-change-topic";
    public static final String VERSION_CHANGE_TOPIC_NAME_DLT = VERSION_CHANGE_TOPIC_NAME + ".DLT";

    /**
     * Throws so that no instance can exist.
     */
    private MessageConstants() {
        throw new IllegalStateException();
    }
}
