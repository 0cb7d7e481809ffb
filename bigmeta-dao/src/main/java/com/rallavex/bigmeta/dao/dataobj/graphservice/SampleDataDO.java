/*
 * Maps one row of bigmeta_sample_data through MyBatis-Plus, keeping the sampled values of a column
 * version as a Jackson array in a single column.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.fasterxml.jackson.databind.node.ArrayNode;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 字段采样数据: sampled values of one column version. status 1 means not yet sent
 * on, 0 sent.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
@TableName(value = "bigmeta_sample_data", autoResultMap = true)
public class SampleDataDO extends BaseDO {

    private String columnGuid;

    private Long columnVersion;

    /**
     * autoResultMap on the table annotation is what makes JacksonTypeHandler apply when rows are
     * read back, not only when they are written.
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ArrayNode content;

    private Integer status;
}
