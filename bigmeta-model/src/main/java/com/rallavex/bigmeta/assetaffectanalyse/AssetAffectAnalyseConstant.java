/*
 * Constants for asset affect analysis: the result-download batch code, its context keys, and the
 * default cap on affected assets.
 */
package com.rallavex.bigmeta.assetaffectanalyse;

/**
 * 资产影响分析
 *
 */
public interface AssetAffectAnalyseConstant {

    /**
     * 批量处理异步批次号
     */
    String BATCH_DEAL_CODE = "ASSET_AFFECT_ANALYSE_RESULT_DOWNLOAD";

    String FILE_ID = "fileId";

    String BATCH_DEAL_EXCEPTION_MSG = "assetAffectAnalyseResultDownloadExceptionMsg";

    int SHARD_SIZE = 10;

    /**
     * Format with two %s slots, filled in order.
     */
    String TASK_NAME = "%s %s 影响分析结果";

    /**
     * 受影响资产数量上限
     */
    int AFFECTED_ASSET_COUNT_LIMIT = 10000;

}
