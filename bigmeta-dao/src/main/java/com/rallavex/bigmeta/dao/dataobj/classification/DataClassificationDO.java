/*
 * Maps one classification configuration row of bigmeta_data_classification_config. The nested
 * match conditions, rule sets, algorithm and propagation rules are each stored as a JSON column
 * through Jackson and rebuilt into objects on read, which relies on autoResultMap. Those fields
 * are also marked to be filled on both insert and update, so a registered meta-object handler may
 * set them.
 */
package com.rallavex.bigmeta.dao.dataobj.classification;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 资产分类分级配置
 */
@Data
@TableName(value = "bigmeta_data_classification_config", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class DataClassificationDO extends BaseDO {
    /**
     * A code does not identify a configuration on its own; ClassificationTierRelationDO notes that
     * code plus version is needed.
     */
    private String code;
    private Long version;
    /* 数据扫描比例 */
    private double preRuleFetchDataPercent;
    /* 匹配条件 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private MatchedConditionDO preRuleMatchedCondition;
    /* 前置规则集 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private RuleSetDO preRuleSet;
    /* 分类分级结果关联规则逻辑 */
    private String classificationLogicType;
    /* 分类分级结果规则集 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private RuleSetDO classificationRuleSet;
    /* 算法模板 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private AlgorithmDO algorithm;
    /* 算法模板运用配置 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private MatchedConditionDO algorithmMatchedCondition;
    /* 分类分级结果传播规则 */
    @TableField(typeHandler = JacksonTypeHandler.class, fill = FieldFill.INSERT_UPDATE)
    private PropagationRuleSetDO propagationRuleSet;
    /* 配置向上传播深度 */
    private Integer depth;
    /**
     * Unlike the object-typed fields, this is stored as a plain string with no type handler, so
     * any structure inside it is not parsed here.
     */
    private String webConfig;
}
