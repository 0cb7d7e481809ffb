/*
 * Declares a MapStruct mapper that turns a MetaTypeModel into a MetaTypeRequest; Spring injects it
 * as a bean, and INSTANCE gives the same mapping outside Spring.
 */
package com.rallavex.bigmeta.biz.manager.converter;

import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface EntityManagerConverter {

    EntityManagerConverter INSTANCE = Mappers.getMapper(EntityManagerConverter.class);

    MetaTypeRequest map(MetaTypeModel in);

}
