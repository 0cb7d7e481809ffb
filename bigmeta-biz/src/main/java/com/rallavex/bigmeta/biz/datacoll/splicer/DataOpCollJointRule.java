/*
 * Contract for one splicing step on a constant leaf. Each implementation rewrites node annotations
 * in the destination tree or in the incoming asset's tree, and getType names the rule's kind.
 */
package com.rallavex.bigmeta.biz.datacoll.splicer;

import com.rallavex.bigmeta.datacoll.DataOpCollJointRuleType;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;

public interface DataOpCollJointRule {
    /**
     * 数据标记采集拼接方法，如：加工的字段采集、筛选的过滤采集等
     *
     * @param dstAssetDataColl      已拼接的资源数据采集
     * @param constDataOpColl       待拼接的资源数据采集
     * @param followAssetDataColl   待拼接的的所属资源数据采集
     */
    void joint(AssetDataColl dstAssetDataColl, ConstDataOpColl constDataOpColl, AssetDataColl followAssetDataColl);

    /**
     * 拼接类型
     */
    DataOpCollJointRuleType getType();
}
