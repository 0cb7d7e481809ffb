package com.rallavex.bigmeta.controller.web.classification.vo;

import com.rallavex.bigmeta.controller.web.classification.request.config.SpreadRegularRequest;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import lombok.Data;

import java.io.Serializable;

/**
 * 单个分析单元详情
 */
@Data
public class DataClassificationVO implements Serializable {
    /**
     * 主键ID
     */
    private Long id;

    /**
     * 编码
     * */
    private String code;

    /**
     * 层级ID
     * */
    private Long tierId;

    /**
     * 租户ID
     * */
    private Long tenantId;

    /**
     * 版本
     * */
    private Long version;

    /**
     * 前规则识别的数据抽取比例
     * */
    private Double preRuleFetchDataPercent;

    /**
     * 前规则匹配条件的结构体
     * */
    private MatchedCondition preRuleMatchedCondition;

    /**
     * 前规则的结构体
     * */
    private RuleSet preRuleSet;

    /**
     * 识别逻辑
     * */
    private LogicType classificationLogicType;

    /**
     * 规则集
     * */
    private RuleSet classificationRuleSet;

    /**
     * 算法
     * */
    private Algorithm algorithm;

    /**
     * 匹配条件
     * */
    private MatchedCondition algorithmMatchedCondition;

    /**
     * 传播规则
     * */
    private PropagationRuleSet propagationRuleSet;

    /**
     * 扩散正则
     * */
    private SpreadRegularRequest spreadRegularRequest;
}
