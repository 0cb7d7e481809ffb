/*
 * Declares how an alter-impact analysis result is built from either command type: one method takes
 * a depth, the other free-form details.
 */
package com.rallavex.bigmeta.service.assetalteraffectanalyse.factory;

import com.rallavex.bigmeta.assetaffectanalyse.AssetAffectAnalyseResult;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;

public interface AssetAffectAnalyseResultFactory {

    AssetAffectAnalyseResult constructByPaging(AssetAlterAffectAnalyseByPagingCmd cmd);

    AssetAffectAnalyseResult constructByAll(AssetAlterAffectAnalyseByAllCmd cmd);

}
