package com.rallavex.bigmeta.controller.web.tier.vo;

import lombok.Data;

/**
 * Detail of a tier group; times are epoch milliseconds.
 */
@Data
public class TierGroupVO {

    private Long id;

    private String name;

    private String code;

    private String description;

    private Boolean hasChildren;

    private String updateOperator;

    private Long createTime;

    private Long updateTime;
}
