/*
 * Kinds of task: sampling, classification and propagation.
 */
package com.rallavex.bigmeta.mining.enums;

/**
 * Description: 分类、传播的task类型
 */

public enum ClassificationTaskTypeEnum {
    SAMPLE_TASK,
    CLASSIFICATION_TASK,
    PROPAGATION_TASK
}
