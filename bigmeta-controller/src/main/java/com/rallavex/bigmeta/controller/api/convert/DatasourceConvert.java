/*
 * Declares a MapStruct mapper that turns create and update datasource requests into one
 * DatasourceDTO. The "spring" component model lets the implementation be injected as a bean.
 */
package com.rallavex.bigmeta.controller.api.convert;

import com.rallavex.bigmeta.controller.api.request.CreateDatasourceRequest;
import com.rallavex.bigmeta.controller.api.request.UpdateDatasourceRequest;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface DatasourceConvert {

    DatasourceDTO toDatasourceDTO(CreateDatasourceRequest request);

    DatasourceDTO toDatasourceDTO(UpdateDatasourceRequest request);

}
