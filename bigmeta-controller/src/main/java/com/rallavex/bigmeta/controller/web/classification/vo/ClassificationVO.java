package com.rallavex.bigmeta.controller.web.classification.vo;

import java.util.List;

import lombok.Data;

/**
 * A classification as listed, with its tiers; times are epoch milliseconds.
 */
@Data
public class ClassificationVO {

    private Long id;

    private String name;

    private String code;

    private String description;

    private List<ClassificationTierVO> tiers;

    private String updateOperator;

    private Integer configStatus;

    private Long createTime;

    private Long updateTime;
}
