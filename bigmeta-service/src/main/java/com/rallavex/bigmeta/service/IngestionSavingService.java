/*
 * Declares the steps that fill and save a MetaSavingContext during ingestion. Entity data models
 * are parsed or converted into base vertex models under a belong guid. Removal data from a
 * VertexLineageProcessDTO is put into the context. Two save methods each take the filled context.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.dto.VertexLineageProcessDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;

import java.util.List;

public interface IngestionSavingService {

    /**
     * Takes the whole context; saveRelationalData has the same shape.
     */
    void saveMetaWorkflow(MetaSavingContext context);

    void saveRelationalData(MetaSavingContext context);

    void parseContent(List<EntityDataModel> entityDataModelList, String belongGuid,
            MetaSavingContext metaSavingContext);

    void convertRemoveDataPutIntoContext(VertexLineageProcessDTO vertexLineageProcessDTO,
            MetaSavingContext metaSavingContext);

    /**
     * The other overload also takes a boxed Boolean put-if-absent flag.
     */
    void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel,
            String belongGuid, MetaSavingContext metaSavingContext);

    /**
     * isPutIfAbsent is a boxed Boolean, so null can be passed and must be handled.
     */
    void convertToBaseVertexModelAndPutIntoContext(EntityDataModel entityDataModel,
            String belongGuid, Boolean isPutIfAbsent, MetaSavingContext metaSavingContext);
}
