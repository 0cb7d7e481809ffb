/*
 * One hit classification code with its tier codes, null when no tier relation exists.
 */
package com.rallavex.bigmeta.mining.classification.pipeline;

import java.util.List;

import lombok.Data;

@Data
public class ClassificationResultItem {
    /**
     * 科目编码
     */
    private String classificationCode;

    /**
     * 分级编码列表
     */
    private List<String> tierCodes;
}
