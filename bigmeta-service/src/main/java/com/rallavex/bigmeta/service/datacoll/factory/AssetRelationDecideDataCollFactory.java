/*
 * Declares how a list of AssetActionDataColl objects is gathered into one
 * AssetRelationDecideDataColl.
 */
package com.rallavex.bigmeta.service.datacoll.factory;

import com.rallavex.bigmeta.datacoll.asset.AssetActionDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetRelationDecideDataColl;

import java.util.List;

public interface AssetRelationDecideDataCollFactory {
    
    AssetRelationDecideDataColl construct(List<AssetActionDataColl> actionDataCollList);
}
