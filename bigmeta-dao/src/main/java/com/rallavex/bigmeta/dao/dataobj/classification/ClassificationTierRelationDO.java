/*
 * Maps one row of the bigmeta_data_classification_tier_relation table, linking a classification
 * code to a security tier code.
 */
package com.rallavex.bigmeta.dao.dataobj.classification;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Lombok generates the accessors, and equality also compares the inherited BaseDO fields.
 */
@Data
@TableName(value = "bigmeta_data_classification_tier_relation", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ClassificationTierRelationDO extends BaseDO{
    /**
     * 分类分级code,code+version才能唯一确定一个分类分级结果.
     */
    private String classificationCode;
    /**
     * 安全等级.
     */
    private String tierCode;

}
