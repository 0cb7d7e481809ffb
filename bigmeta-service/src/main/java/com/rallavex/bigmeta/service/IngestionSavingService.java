package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;

import java.util.List;

public interface IngestionSavingService {

    void saveMetaWorkflow(MetaSavingContext context);

    void saveRelationalData(MetaSavingContext context);

    void parseContent(List<EntityDataModel> entityDataModelList, String message,
            MetaSavingContext metaSavingContext);

    void convertRemoveDataPutIntoContext(VertexLineageProcessDTO vertexLineageProcessDTO,
            MetaSavingContext metaSavingContext);

    /**
     * One overload takes a tenant id; the other takes an entity guid and a boxed Boolean
     * rate-limit flag.
     */
    void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel,
            String tenantId, MetaSavingContext metaSavingContext);

    void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel,
            String entityGuid, Boolean isRateLimit, MetaSavingContext metaSavingContext);
}
