/*
 * Decides the relation between a follow asset and a master asset at table level. Both ids are
 * first reduced to TableIds by preConvert. Two AssetActionDataColl results are then gathered: a
 * baseline action for the master table measured against the follow table, and a no-action result
 * for the follow table alone. The factory builds the decision object from that pair, in that
 * order, and decide() is run on it before it is returned.
 */
package com.rallavex.bigmeta.biz.datacoll.manager.impl;

import com.rallavex.bigmeta.biz.datacoll.manager.AssetActionDataCollManager;
import com.rallavex.bigmeta.biz.datacoll.manager.AssetDataCollDecideManager;
import com.rallavex.bigmeta.common.AssetConverterUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.cmd.BaseLineActionAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.factory.AssetRelationDecideDataCollFactory;

import java.util.Arrays;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class AssetDataCollDecideManagerImpl implements AssetDataCollDecideManager {

    private static final Logger log = LoggerFactory.getLogger(AssetDataCollDecideManagerImpl.class);

    @Resource
    private AssetActionDataCollManager assetActionDataCollManager;

    @Resource
    private AssetRelationDecideDataCollFactory assetRelationDecideDataCollFactory;

    @Override
    public AssetRelationDecideDataColl decide(AssetId followAssetId, AssetId masterAssetId) {
        // A column id is mapped to the table that owns it, so columns are compared as their whole
        // tables.
        TableId followTableId = preConvert(followAssetId);
        TableId masterTableId = preConvert(masterAssetId);
        
        /** 跟踪对象资产取数 */
        AssetActionDataColl assetActionDataColl = assetActionDataCollManager.baseLineAction(
            buildBaseLineActionAssetDataCollCmd(followTableId, masterTableId));
        
        /** 被跟踪对象资产取数 */
        AssetActionDataColl followAssetActionDataColl = assetActionDataCollManager.noAction(followTableId);
        
        /** 资产关系判定 */
        AssetRelationDecideDataColl assetRelationDecideDataColl = assetRelationDecideDataCollFactory
            .construct(Arrays.asList(assetActionDataColl, followAssetActionDataColl));
        
        assetRelationDecideDataColl.decide();
        return assetRelationDecideDataColl;
    }

    /**
     * The roles are swapped here: the master becomes the command's asset and the follow becomes
     * its baseline. Both arguments are cast to TableId, so only TableId instances may be passed;
     * decide meets this because its ids come from preConvert.
     */
    public BaseLineActionAssetDataCollCmd buildBaseLineActionAssetDataCollCmd(AssetId followAssetId, AssetId masterAssetId) {
        BaseLineActionAssetDataCollCmd cmd = new BaseLineActionAssetDataCollCmd();
        cmd.setAssetId((TableId) masterAssetId);
        cmd.setBaseLineAssetId((TableId) followAssetId);
        return cmd;
    }

    /**
     * TABLE ids are returned as they are, COLUMN ids become a new TableId built from the owning
     * table guid, and any other type fails with PARAMS_CHECK_ERROR_1.
     */
    public TableId preConvert(AssetId assetId) {
        if (assetId.getType() == AssetType.TABLE) {
            return (TableId) assetId;
        } else if (assetId.getType() == AssetType.COLUMN) {
            return new TableId(AssetConverterUtils.columnGuidToTableGuid(assetId.getId()));
        } else {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
    }
}
