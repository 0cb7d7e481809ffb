/*
 * Lists task states across sampling, classification and propagation, each carrying a lowercase
 * text code.
 */
package com.rallavex.bigmeta.mining.enums;

public enum TaskStatusEnum {
    INIT("init"),

    CLASSIFICATION_ING("classification_ing"),

    CLASSIFICATION_FINISH("classification_finish"),

    CLASSIFICATION_FAILED("classification_failed"),

    CLASSIFICATION_DELIVERED("classification_delivered"),

    PROPAGATION_ING("propagation_ing"),

    PROPAGATION_FAILED("propagation_failed"),

    PROPAGATION_FINISH("propagation_finish"),

    RE_SAMPLING("re_sampling"),

    LOAD_SAMPLE_DATA_FINISH("load_sample_data_finish"),

    LOAD_SAMPLE_DATA_FAILED("load_sample_data_failed"),
    ;

    /**
     * Each code is the constant's name in lowercase, so CLASSIFICATION_ING maps to
     * "classification_ing"; getMsg returns this code, not the name.
     */
    private  String msg;

    public String getMsg() {
        return msg;
    }

    TaskStatusEnum(String msg){
        this.msg = msg;
    }

}
