/*
 * Builds AssetActionDataColl results for a table in two ways. baseLineAction creates the result
 * from its command, asks AssetJointDataCollManager to join the command's asset with its baseline
 * asset, attaches that join result as the joint expression and then hands the object to
 * DataOpCollAlu.action. noAction skips both the join and the alu step and uses a ConstDataOpColl
 * for the table instead. No state is kept between calls, and all three collaborators are injected.
 */
package com.rallavex.bigmeta.biz.datacoll.manager.impl;

import com.rallavex.bigmeta.biz.datacoll.alu.DataOpCollAlu;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetActionDataCollManager;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetJointDataCollManager;
import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.cmd.BaseLineActionAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.cmd.JointAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.factory.AssetActionDataCollFactory;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class AssetActionDataCollManagerImpl implements AssetActionDataCollManager {

    @Resource
    private AssetActionDataCollFactory assetActionDataCollFactory;
    
    @Resource
    private AssetJointDataCollManager assetJointDataCollManager;

    @Resource 
    private DataOpCollAlu dataOpCollAlu;

    @Override
    public AssetActionDataColl baseLineAction(BaseLineActionAssetDataCollCmd cmd) {
        AssetActionDataColl assetActionDataColl = assetActionDataCollFactory.construct(cmd);

        /** 基线数据采集关联关系 */
        AssetJointDataColl assetJointDataColl = assetJointDataCollManager.joint(
            buildJointAssetDataCollCmd(cmd.getAssetId(), cmd.getBaseLineAssetId()));

        /** 获取基线数据采集联表表达式 */
        assetActionDataColl.jointExpression(assetJointDataColl.getJointDataCollResult());
        
        // Runs only after the joint expression is attached, so the action step works on an object
        // that already carries the join result.
        dataOpCollAlu.action(assetActionDataColl);
        return assetActionDataColl;
    }

    @Override
    public AssetActionDataColl noAction(TableId tableId) {
        AssetActionDataColl assetActionDataColl = assetActionDataCollFactory.construct(tableId);
        // The same ConstDataOpColl serves as both the joint expression and the action result, so
        // the returned object is filled in without calling dataOpCollAlu.
        ConstDataOpColl constDataOpColl = new ConstDataOpColl(tableId);
        assetActionDataColl.jointExpression(constDataOpColl);
        assetActionDataColl.setActionResult(constDataOpColl);
        return assetActionDataColl;
    }
    
    public JointAssetDataCollCmd buildJointAssetDataCollCmd(TableId assetId, TableId jointLineAssetId) {
        JointAssetDataCollCmd cmd = new JointAssetDataCollCmd();
        cmd.setAssetId(assetId);
        cmd.setJointLineAssetId(jointLineAssetId);
        return cmd;
    }
}
