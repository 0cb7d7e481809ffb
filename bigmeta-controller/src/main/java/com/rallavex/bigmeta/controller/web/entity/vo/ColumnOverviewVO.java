/*
 * Detail view of one column that adds calibers, caliber expressions and tags to the column fields;
 * tableGuid links it to its table.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.biz.manager.dto.TagDTO;

import java.util.List;

import lombok.Data;

/**
 * Overview of one column with its calibers and tags; times are epoch milliseconds.
 */
@Data
public class ColumnOverviewVO {

    private String guid;

    private String name;

    private String displayName;

    private String description;

    private String tableGuid;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    private Integer position;

    private Boolean isPartition;

    private Long version;

    private Long srcSysUpdateTime;

    private Long collectStartTime;

    private List<OverviewCaliberVO> calibers;

    /**
     * Each entry pairs a caliber guid with its expression text.
     */
    private List<CaliberExpressionVO> caliberExpressions;

    /**
     * Tags use the manager-layer TagDTO itself.
     */
    private List<TagDTO> tags;

    private Long createTime;

    private Long updateTime;
}
