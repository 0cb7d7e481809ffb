/*
 * Command carrying two table ids; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package com.rallavex.bigmeta.service.datacoll.cmd;

import com.rallavex.bigmeta.lineage.table.TableId;
import lombok.Data;

@Data
public class IntersectActionAssetDataCollCmd {

    /**
     * 左表节点
     */
    private TableId masterAssetId;
    /**
     * 右表节点
     */
    private TableId followAssetId;
}
