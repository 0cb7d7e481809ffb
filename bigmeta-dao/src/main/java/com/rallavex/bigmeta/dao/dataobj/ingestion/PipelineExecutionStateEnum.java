/*
 * Pairs each pipeline execution state with its lowercase string, and a static block indexes these
 * once at class load so fromValue can turn a stored string back into a constant.
 */
package com.rallavex.bigmeta.dao.dataobj.ingestion;

import java.util.HashMap;
import java.util.Map;

public enum PipelineExecutionStateEnum
{
    RUNNING("running"),
    SUCCESS("success"),
    FAILED("failed"),
    ;

    private String value;
    private static final Map<String, PipelineExecutionStateEnum> CONSTANTS = new HashMap<String, PipelineExecutionStateEnum>();

    private PipelineExecutionStateEnum(String value) {
        this.value = value;
    }

    static {
        for (PipelineExecutionStateEnum c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    public static PipelineExecutionStateEnum fromValue(String value) {
        PipelineExecutionStateEnum pipelineExecutionStatus = CONSTANTS.get(value);
        // Lookup is exact and case-sensitive, so "Running" or null matches nothing and throws with
        // that value as the message.
        if (pipelineExecutionStatus == null) {
            throw new IllegalArgumentException(value);
        }
        return pipelineExecutionStatus;
    }

    public String getValue() {
        return this.value;
    }
}
