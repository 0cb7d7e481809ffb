package com.rallavex.bigmeta.biz.model.classification;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * Holds the same classification-tier relation indexed from both sides; the two maps are set
 * separately.
 */
@Data
public class ClassificationTierRelationModel {

    /**
     * 分类和分层编码
     * key 分类编码
     * value 分层编码集合
     */
    private Map<String, List<String>> classificationCodeMap;
    /**
     * 分类和分层编码
     * key 分层编码
     * value 分类编码集合
     */
    private Map<String, List<String>> tierCodeMap;
}
