/*
 * Declares conversions between a datasource transfer object and its stored row, with the row also
 * taking a tenant id; a Spring component implements it.
 */
package com.rallavex.bigmeta.ingestion.datasource.convert;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;

import org.mapstruct.Mapper;

@Mapper(componentModel = "spring")
public interface DatasourceConverter {

    DatasourceDO toDatasourceDO(DatasourceDTO createDatasourceDTO, Long tenantId);

    DatasourceDTO toDatasourceDTO(DatasourceDO datasourceDO);

}
