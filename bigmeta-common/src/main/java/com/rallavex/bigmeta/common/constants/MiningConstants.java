/*
 * Names of the data classification and label propagation processing chains and of the
 * classification message output.
 */
package com.rallavex.bigmeta.common.constants;

public class MiningConstants {

    public static final String DATA_CLASSIFICATION_MESSAGE_NAME = "classification-message-out-0";

    /**
     * 数据分类处理链名称
     */
    public static final String DATA_CLASSIFICATION_CHAIN = "data_classification";

    public static final String LABEL_PROPAGATION_CHAIN = "label_propagation";
}
