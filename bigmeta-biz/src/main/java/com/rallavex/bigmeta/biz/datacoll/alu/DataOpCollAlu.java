/*
 * Normalises an action expression tree by applying the injected rewrite rules in five phases:
 * noise reduction, sorting, operator actions, standardisation and relation decision. The tree is
 * deep-copied first, and every phase rewrites that copy in place, repeating whole passes until a
 * pass fires no rule. After each of the first three phases a deep copy of the root's first child
 * is stored as a snapshot, since later phases keep mutating the tree. The final result is that
 * first child itself, not a copy.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleClassifyType;
import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.RootDataOpColl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DataOpCollAlu {

    private static final Logger log = LoggerFactory.getLogger(DataOpCollAlu.class);

    /**
     * Every Spring bean implementing DataOpCollActionRule; each phase uses those whose type its
     * classify type lists, in this list's order.
     */
    @Resource
    private List<DataOpCollActionRule> dataOpCollActionRuleList;

    public void action(AssetActionDataColl assetActionDataColl) {
        // The root must be a RootDataOpColl; its first child is where every snapshot and the final
        // result are read from.
        if (!(assetActionDataColl.getActionExpression() instanceof RootDataOpColl)) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR, "对象异常");
        }
        BaseDataColl actionExpression = assetActionDataColl.getActionExpression().deepCopy();

        // 降噪
        int actionCount = 1;
        // Each pass returns true if any rule fired, so the loop stops at the first pass with no
        // change; actionCount only numbers the log lines.
        while (actionByRule(actionExpression, DataOpCollActionRuleClassifyType.NOISE_REDUCTION_OPERATOR)) {
            log.info(String.format("第%s次执行降噪操作规则", actionCount));
            actionCount ++;
        }
        assetActionDataColl.setNoiseActionResult(actionExpression.deepCopy().getChildren().get(0));

        // 排序
        actionCount = 1;
        while (actionByRule(actionExpression, DataOpCollActionRuleClassifyType.SORT_OPERATE)) {
            log.info(String.format("第%s次执行排序操作规则", actionCount));
            actionCount ++;
        }
        assetActionDataColl.setSortActionResult(actionExpression.deepCopy().getChildren().get(0));

        // 算子操作
        actionCount = 1;
        while (actionByRule(actionExpression, DataOpCollActionRuleClassifyType.ACTION_OPERATE)) {
            log.info(String.format("第%s次执行算子操作规则", actionCount));
            actionCount ++;
        }
        assetActionDataColl.setUnStandardizationActionResult(actionExpression.deepCopy().getChildren().get(0));

        // 标准化
        actionCount = 1;
        while (actionByRule(actionExpression, DataOpCollActionRuleClassifyType.STANDARDIZATION_OPERATE)) {
            log.info(String.format("第%s次执行标准化操作规则", actionCount));
            actionCount ++;
        }

        // 关系决策
        actionCount = 1;
        while (actionByRule(actionExpression, DataOpCollActionRuleClassifyType.RELATION_DECIDE_OPERATE)) {
            log.info(String.format("第%s次执行关系决策操作规则", actionCount));
            actionCount ++;
        }
        assetActionDataColl.setActionResult(actionExpression.getChildren().get(0));
    }

    /**
     * Walks the tree level by level starting at dataColl. At each node every matching rule is
     * tried in list order; when one fires, its returned replacement becomes the node that later
     * rules and the child lookup see. The replacement's children form the next level, and the walk
     * ends when a level is empty. Returns whether any rule fired, or false at once when the
     * classify type lists no rules.
     */
    public boolean actionByRule(BaseDataColl dataColl, DataOpCollActionRuleClassifyType classifyType) {
        if (CollectionUtils.isEmpty(classifyType.getActionRules())) {
            log.info(String.format("%s 无运算规则", classifyType.getCode()));
            return false;
        }

        List<BaseDataColl> seedDataCollList = Arrays.asList(dataColl);
        boolean isHitRule = false;
        List<BaseDataColl> afterDataCollChildren;
        while (CollectionUtils.isNotEmpty(seedDataCollList)) {
            afterDataCollChildren = new ArrayList<>();
            for (BaseDataColl beforeAction : seedDataCollList) {
                for (DataOpCollActionRule actionRule : dataOpCollActionRuleList) {
                    if (classifyType.getActionRules().contains(actionRule.getType())) {
                        if (actionRule.when(beforeAction)) {
                            beforeAction = actionRule.then(beforeAction);
                            isHitRule = true;
                        }
                    }
                }
                BaseDataColl afterAction = beforeAction;
                if (CollectionUtils.isEmpty(afterAction.getChildren())) {
                    continue;
                }
                afterDataCollChildren.addAll(afterAction.getChildren());
            }
            seedDataCollList = afterDataCollChildren;
        }
        return isHitRule;
    }
}
