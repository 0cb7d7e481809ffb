/*
 * Declares how edge data enters a MetaSavingContext and is saved. Single edge models are merged
 * into the context, and entity data is converted into base edges and put into it. Stored
 * DefaultEdgeDO rows can be looked up by tenant, type code and incoming models. A batch save takes
 * edges already grouped by OperateDmlEnum.
 */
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

    /**
     * Takes the incoming edge models along with tenant and type code, and returns stored
     * DefaultEdgeDO rows rather than models.
     */
    List<DefaultEdgeDO> queryDefaultEdgeList(Long tenantId, String typeCode,
            List<DefaultEdgeModel> msgDataList);

    void convertToBaseEdgeModelAndPutIntoContext(EntityDataModel entityDataModel,
            MetaSavingContext metaSavingContext);

    /**
     * Edges are grouped by the DML operation applied to them.
     */
    void batchEdgeGraphSave(String typeCode, Map<OperateDmlEnum, List<BaseEdgeDO>> operateMap);
}
