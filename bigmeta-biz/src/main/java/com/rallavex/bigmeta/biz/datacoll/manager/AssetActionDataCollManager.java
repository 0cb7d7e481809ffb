/*
 * Contract for producing AssetActionDataColl results for a table, either through baseLineAction
 * driven by a command or through noAction, which applies nothing.
 */
package com.rallavex.bigmeta.biz.datacoll.manager;

import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.cmd.BaseLineActionAssetDataCollCmd;

public interface AssetActionDataCollManager {
    
    AssetActionDataColl baseLineAction(BaseLineActionAssetDataCollCmd cmd);

    /**
     * 不执行任何干预行为
     */
    AssetActionDataColl noAction(TableId tableId);
}
