package com.rallavex.bigmeta.controller.web.classification.vo;

import lombok.Data;

/**
 * A tier a classification is bound to, with its group.
 */
@Data
public class ClassificationTierVO {

    private Long id;

    private String name;

    private String code;

    private String groupCode;

    private String groupName;
}
