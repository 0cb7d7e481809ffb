package com.rallavex.bigmeta.controller.web.tier.vo;

import lombok.Data;

/**
 * A tier or tier group; times are epoch milliseconds.
 */
@Data
public class TierVO {

    private Long id;

    private String name;

    private String code;

    private String description;

    private Boolean hasChildren;

    private String updateOperator;

    private Long createTime;

    private Long updateTime;
}
