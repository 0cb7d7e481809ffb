/*
 * Declares the one-way mapping from a stored result record to ResultDataDTO. With no Spring
 * component model, callers use INSTANCE.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.rallavex.bigmeta.service.dto.ResultDataDTO;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface ResultDataConverter {

    ResultDataConverter INSTANCE = Mappers.getMapper(ResultDataConverter.class);

    ResultDataDTO map(ResultDataDO resultDataDO);

}
