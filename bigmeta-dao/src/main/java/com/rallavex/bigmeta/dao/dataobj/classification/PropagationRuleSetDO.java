package com.rallavex.bigmeta.dao.dataobj.classification;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 传播规则集合
 */
@Data
public class PropagationRuleSetDO implements Serializable {
    //向上传播规则
    private List<RuleDefinitionDO> upRuleList;

    //向下传播规则
    private List<RuleDefinitionDO> downRuleList;

}
