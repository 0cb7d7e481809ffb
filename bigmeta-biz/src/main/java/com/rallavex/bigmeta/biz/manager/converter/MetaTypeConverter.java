/*
 * Declares a MapStruct mapper from MetaTypeModel to MetaTypeRequest, available as a Spring bean or
 * through INSTANCE.
 */
package com.rallavex.bigmeta.biz.manager.converter;

import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface MetaTypeConverter {

    MetaTypeConverter INSTANCE = Mappers.getMapper(MetaTypeConverter.class);

    MetaTypeRequest map(MetaTypeModel in);
}
