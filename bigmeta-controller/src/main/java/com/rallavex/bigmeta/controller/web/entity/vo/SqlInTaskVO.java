/*
 * Holds one SQL statement within a task, with two ranks, its input entity set and its output
 * entity.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import lombok.Data;

import java.util.Set;

@Data
public class SqlInTaskVO {
    private String guid;
    private String sql;

    private Long firstRank;
    private Long subRank;
    // 输入实体
    private Set<String> inputEntitySet;
    /**
     * Both entity types start as the TABLE enum name and keep it unless a setter replaces it.
     */
    private String inputEntityType = TagTypeEnum.TABLE.name();

    // 输出实体
    private String outputEntity;
    private String outputEntityType = TagTypeEnum.TABLE.name();

    private String sqlType;

}
