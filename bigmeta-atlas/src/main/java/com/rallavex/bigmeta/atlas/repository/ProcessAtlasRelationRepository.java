/*
 * Declares process-to-column lineage queries over batches of process GUID strings, each returning
 * an AtlasRelationModel: output columns, input columns, or either side picked by a passed
 * DirectionEnum. The first two fix the direction; the third lets the caller choose it.
 */
package com.rallavex.bigmeta.atlas.repository;

import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;

import java.util.Collection;

public interface ProcessAtlasRelationRepository {

    /**
     * 获取过程的字段输出关系列表
     *
     * @param processGuidCollection
     * @return
     */
    AtlasRelationModel traverseOutputColumnRelation(Collection<String> processGuidCollection);

    /**
     * 获取过程的字段输入关系
     *
     * @param processGuidCollection
     * @return
     */
    AtlasRelationModel traverseInputColumnRelation(Collection<String> processGuidCollection);

    /**
     * 根据方向获取过程的字段关系
     *
     * @param processGuidCollection
     * @param directionEnum
     * @return
     */
    AtlasRelationModel traverseColumnRelation(Collection<String> processGuidCollection, DirectionEnum directionEnum);
}
