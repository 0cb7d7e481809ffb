/*
 * A rewrite rule: when tests a node, then returns its replacement, getType picks its phases.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;

public interface DataOpCollActionRule {

    boolean when(BaseDataColl dataColl);

    BaseDataColl then(BaseDataColl dataColl);

    DataOpCollActionRuleType getType();
}
