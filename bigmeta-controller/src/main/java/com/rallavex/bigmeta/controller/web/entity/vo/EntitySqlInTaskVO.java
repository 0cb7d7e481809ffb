/*
 * View of one SQL step in a task, keeping the full sets of input and output entities; Lombok @Data
 * supplies the accessors.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;

import java.util.Set;

import lombok.Data;

@Data
public class EntitySqlInTaskVO {
    private String guid; //任务id
    private String sql; //加工逻辑SQL
    private Long firstRank; //一级任务rank
    private Long subRank; //二级任务rank
    private Set<String> inputEntities; //输入表
    /**
     * Defaults to the TABLE constant's name until a setter replaces it; outputEntityType works the
     * same way.
     */
    private String inputEntityType = TagTypeEnum.TABLE.name(); //输入表类型
    private Set<String> outputEntities; //输出表guid
    private String outputEntityType = TagTypeEnum.TABLE.name(); //输出表类型
    private String sqlType; //调度类型
}
