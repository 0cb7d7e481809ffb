/*
 * Command carrying two table ids; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.rallavex.bigmeta.service.datacoll.cmd;

import com.rallavex.bigmeta.lineage.table.TableId;
import lombok.Data;

@Data
public class JointAssetDataCollCmd {

    /**
     * 当前节点表id
     */
    private TableId assetId;
    /**
     * Joint表特殊采集内容
     */
    private TableId jointLineAssetId;
}
