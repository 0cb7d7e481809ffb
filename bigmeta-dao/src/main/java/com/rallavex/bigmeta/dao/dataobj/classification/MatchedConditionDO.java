package com.rallavex.bigmeta.dao.dataobj.classification;

import lombok.Data;

import java.io.Serializable;

/**
 * 匹配条件, stored as JSON inside DataClassificationDO. type and operator hold the MatchedType and
 * MatchedOperator constant names; value is the threshold they compare against.
 */
@Data
public class MatchedConditionDO implements Serializable {
    private String type;
    private String operator;
    private Double value;
}
