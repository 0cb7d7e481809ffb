package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseEdgeDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.DefaultEdgeDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.DefaultEdgeModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;

import java.util.List;
import java.util.Map;

public interface EdgeTypeProcessService {

    /**
     * Merges one edge model into the saving context.
     */
    void mergeData(DefaultEdgeModel defaultEdgeModel,
            MetaSavingContext metaSavingContext);

    List<DefaultEdgeDO> queryDefaultEdgeList(Long tenantId, String taskGuid,
            List<DefaultEdgeModel> defaultEdgeModels);

    void convertToBaseEdgeModelAndPutIntoContext(EntityDataModel entityDataModel,
            MetaSavingContext metaSavingContext);

    /**
     * Tenant id is a String here, and edges are grouped by the DML operation applied to them.
     */
    void batchEdgeGraphSave(String tenantId, Map<OperateDmlEnum, List<BaseEdgeDO>> operateEdgeMap);
}
