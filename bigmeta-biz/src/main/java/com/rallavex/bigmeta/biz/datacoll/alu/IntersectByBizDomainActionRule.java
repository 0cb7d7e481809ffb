/*
 * Rule that replaces an intersection of constant assets with Null when its data-warehouse tables
 * span more than one business domain.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.NullDataOpColl;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 数仓表同业务域处理，多于一个业务域可以置为Null
 */
@Component
public class IntersectByBizDomainActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        // Only intersections whose children are all ConstDataOpColl qualify; a single non-constant
        // child makes the rule skip the node.
        if (dataColl instanceof IntersectionDataOpColl) {
            IntersectionDataOpColl intersectionDataOpColl = (IntersectionDataOpColl)dataColl;
            if (!intersectionDataOpColl.getChildren().stream().allMatch(child -> (child instanceof ConstDataOpColl))) {
                return false;
            }
            List<ConstDataOpColl> constDataOpCollList = intersectionDataOpColl.getChildren().stream().map(child -> (ConstDataOpColl)child).collect(Collectors.toList());
            // Keeps only assets whose id contains "dwsdata", takes each name's domain, drops
            // blanks and collects the distinct ones. Example: names sales_order_d and sales_user_d
            // give {sales} and do not match, while adding fin_cost_d gives {sales, fin} and the
            // rule fires.
            Set<String> bizDomain = constDataOpCollList.stream()
                    .filter(constDataOpColl -> constDataOpColl.getAssetId().getId().contains("dwsdata"))
                    .map(item -> {
                        String name = item.getAssetId().getName();
                        return getBizDomainByName(name);
                    })
                    .filter(item -> StringUtils.isNotBlank(item))
                    .collect(Collectors.toSet());

            if (bizDomain.size() > 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        // Recomputes the same domain set rather than relying on when; with one domain or none the
        // node is returned unchanged. Otherwise a Null node takes its place in the parent and is
        // returned.
        IntersectionDataOpColl intersectionDataOpColl = (IntersectionDataOpColl)dataColl;
        List<ConstDataOpColl> constDataOpCollList = intersectionDataOpColl.getChildren().stream().map(child -> (ConstDataOpColl)child).collect(Collectors.toList());
        Set<String> bizDomain = constDataOpCollList.stream()
                .filter(constDataOpColl -> constDataOpColl.getAssetId().getId().contains("dwsdata"))
                .map(item -> {
                    String name = item.getAssetId().getName();
                    return getBizDomainByName(name);
                })
                .filter(item -> StringUtils.isNotBlank(item))
                .collect(Collectors.toSet());

        if (bizDomain.size() > 1) {
            NullDataOpColl nullDataOpColl = new NullDataOpColl();
            intersectionDataOpColl.getParent().modifyChild(intersectionDataOpColl, nullDataOpColl);
            return nullDataOpColl;
        }
        return intersectionDataOpColl;
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.INTERSECT_BY_BIZ_DOMAIN;
    }

    /**
     * The domain is the text before the first underscore, e.g. sales_order_d gives sales, and a
     * name without underscores is its own domain; a name made only of underscores splits to
     * nothing and gives null.
     */
    private String getBizDomainByName(String tableName) {
        String[] result = tableName.split("_");
        if (result == null || result.length == 0) {
            return null;
        }
        return result[0];
    }
}
