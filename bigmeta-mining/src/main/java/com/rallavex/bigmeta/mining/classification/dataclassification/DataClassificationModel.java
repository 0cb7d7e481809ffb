/*
 * Holds one data classification's configuration: optional pre-rules with the share of data they
 * inspect, a classification rule set and/or an algorithm combined by a logic type, propagation
 * rules and page config. checkValid validates the configuration and also fills in the default
 * pre-rule condition, so that condition may be null until checkValid has run.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedOperator;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedType;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import lombok.Data;
import org.apache.commons.lang3.StringUtils;

@Data
public class DataClassificationModel {

    private Long id;

    private String code;

    private Long tenantId;
    /**
     * 版本号
     */
    private Long version;
    /**
     * 预处理规则匹配时取数据的比例，设置预处理规则时取值范围为(0,1]
     */
    private double preRuleFetchDataPercent;
    /**
     * 预处理置信度条件，如果没有设置，默认为：大于60%
     */
    private MatchedCondition preRuleMatchedCondition;
    /**
     * 预处理规则集合，可以为空，为空表示不需要预处理校验
     */
    private RuleSet preRuleSet;
    /**
     * 分类逻辑类型，表示规则匹配结果和算法匹配结果间的逻辑组合方法
     */
    private LogicType classificationLogicType;
    /**
     * 分类规则集合，和算法不可同时为空
     */
    private RuleSet classificationRuleSet;

    private Algorithm algorithm;
    /**
     * 算法匹配置信度条件，设置算法时不可为空
     */
    private MatchedCondition algorithmMatchedCondition;
    /**
     * 传播规则集合，可以为空
     */
    private PropagationRuleSet propagationRuleSet;
    /**
     * 页面配置
     */
    private String webConfig;

    private Integer depth;

    public void checkValid() {
        // code and logic type are checked first, both with CLASSIFICATION_CONFIG_INVALID_1.
        Checker.check(StringUtils.isNotBlank(getCode()), MiningErrorCode.CLASSIFICATION_CONFIG_INVALID_1, "code is empty");
        Checker.check(classificationLogicType != null, MiningErrorCode.CLASSIFICATION_CONFIG_INVALID_1, "classification logic type can not be null");
        // The default condition and the percent range apply only when a pre-rule set exists;
        // without one, preRuleFetchDataPercent is not checked.
        if (getPreRuleSet() != null) {
            if (preRuleMatchedCondition == null) {
                setPreRuleMatchedCondition(MatchedCondition.of(MatchedType.PERCENT, MatchedOperator.GREATER, 0.60D));
            }
            // The field is a primitive double that starts at 0, so a pre-rule set with no percent
            // set fails here; 0.5 or 1 passes, while 1.5 fails.
            Checker.check(preRuleFetchDataPercent > 0 && preRuleFetchDataPercent <= 1, MiningErrorCode.CLASSIFICATION_CONFIG_INVALID_1, "preRuleFetchDataPercent must be range of (0,1]");
        }
        // This case throws directly with PARAMS_CHECK_ERROR_1 rather than with the classification
        // config code.
        if (algorithm == null && classificationRuleSet == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "algorithm and classification rule set can not both null");
        }
        if (algorithm != null) {
            Checker.checkNotNull(algorithmMatchedCondition, SystemErrorCode.PARAMS_CHECK_ERROR_1, "algorithm must have a algorithmMatchedCondition");
            // Delegates to the algorithm's own check; for RestAlgorithm, that means parsing its
            // config string and failing on invalid JSON.
            algorithm.check();
        }
    }
}
