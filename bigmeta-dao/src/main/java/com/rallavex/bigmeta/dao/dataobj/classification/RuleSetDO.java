/*
 * Groups a list of rules under one logic type; Lombok @Data adds accessors.
 */
package com.rallavex.bigmeta.dao.dataobj.classification;

import java.util.List;

import lombok.Data;

@Data
public class RuleSetDO {
    private List<RuleDO> rules;
    private String logicType;
}
