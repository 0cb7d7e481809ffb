/*
 * Plain data for one rule: left-side fields, an operator type and a list of right values.
 */
package com.rallavex.bigmeta.dao.dataobj.classification;

import java.util.List;

import lombok.Data;

@Data
public class RuleDO {
    private String leftEntity;
    private String leftProperty;
    private String operatorType;
    private String leftFunction;
    private List<String> leftFunctionParams;
    private List<String> rightValues;
}
