/*
 * Mutable state carried through one metadata save: the request, tenant and type inputs, plus
 * String-keyed maps holding incoming models, previously stored vertices, edges and relation
 * vertices, and the pending write work grouped by DML operation. Lombok's @Data generates
 * accessors, so collaborators read and fill these collections directly. Every collection, and the
 * response and lineage objects, starts non-null and empty, so callers can add entries without a
 * null check.
 */
package com.rallavex.bigmeta.service.strategy;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultEdgeDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.graphservice.model.VersionChangeModel;
import com.rallavex.bigmeta.service.dto.LineageContextDTO;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.res.MetaSavingResponse;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import org.apache.commons.lang3.tuple.Pair;

@Data
public class MetaSavingContext {

    private MetaSavingDTO metaSavingDTO;

    private Long tenantId;

    private MetaTypeDTO metaTypeDTO;

    // 处理后的guid ——EntityDataModel
    private Map<String, EntityDataModel> guidEntityDataModelMap = Maps.newHashMap();

    private Map<String, List<BaseVertexModel>> guidContainModelMap = Maps.newHashMap();

    // <containMergeKey,Set<guid>>
    private Map<String, Set<String>> guidContainMap = Maps.newHashMap();

    private Map<String, BaseVertexModel> guidBaseVertexModelMap = Maps.newHashMap();

    private Map<String, DefaultEdgeModel> guidBaseEdgeModelMap = Maps.newHashMap();

    private Map<String, BaseRelationVertexDO> guidRelationSaveData = Maps.newHashMap();

    private Map<String, BaseRelationVertexDO> guidOldRelationVertexMap = Maps.newHashMap();

    private Map<String, BaseVertexDO> guidOldGraphVertexMap = Maps.newHashMap();

    private Map<String, DefaultEdgeDO> guidOldGraphEdgeMap = Maps.newHashMap();

    /**
     * Per key, an ordered list pairing each relation vertex with the DML operation to apply to it,
     * so the operation travels with each item instead of grouping items.
     */
    private Map<String, List<Pair<BaseRelationVertexDO, OperateDmlEnum>>> guidContainRelationSaveData = Maps.newHashMap();

    /**
     * Two-level grouping: outer String key, then operation, then the objects to write; the inner
     * maps are not pre-created, so writers must add them.
     */
    private Map<String, Map<OperateDmlEnum, List<BaseRelationVertexDO>>> relationSavingData = Maps.newHashMap();

    private Map<String, Map<OperateDmlEnum, List<BaseVertexDO>>> vertexSavingData = Maps.newHashMap();

    private Map<String, BaseVertexDO> saveGuidVertexMap = Maps.newHashMap();

    private Map<String, Map<OperateDmlEnum, List<BaseEdgeDO>>> edgeSavingData = Maps.newHashMap();

    private Map<String, BaseVertexDO> guidBaseVertexMap = Maps.newHashMap();

    private List<VersionChangeModel> versionChangeModelList = Lists.newArrayList();

    private MetaSavingResponse metaSavingResponse = new MetaSavingResponse();

    private LineageContextDTO lineageContextDTO = new LineageContextDTO();


}
