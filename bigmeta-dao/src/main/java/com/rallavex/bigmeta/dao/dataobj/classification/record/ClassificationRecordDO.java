/*
 * Serializable record of one classification run, holding pre-rule and algorithm match counts and
 * costs, three scores and two value lists.
 */
package com.rallavex.bigmeta.dao.dataobj.classification.record;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class ClassificationRecordDO implements Serializable {
    private String code;
    private Long classificationVersion;

    /**
     * For this primitive boolean, Lombok names the getter isPreRuleMatched.
     */
    private boolean preRuleMatched;
    private Integer preRuleMatchedCount;
    private Integer preRuleTotalCount;
    private Long preRuleCost;

    private boolean algorithmMatched;
    private String algorithmType;
    private Integer algorithmMatchedCount;
    private Integer algorithmTotalCount;
    private Long algorithmCost;

    double accuracy;
    double precision;
    double recall;
    private List<ValueWrapperDO> fpList;
    private List<ValueWrapperDO> fnList;
}
