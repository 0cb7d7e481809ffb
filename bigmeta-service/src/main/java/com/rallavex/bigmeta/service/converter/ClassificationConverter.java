/*
 * Declares the two-way mapping between the stored classification record and the business
 * classification model. Spring injects ClassificationConverterImpl, and INSTANCE reaches the same
 * mapping without Spring.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;

import org.mapstruct.Mapper;
import org.mapstruct.NullValuePropertyMappingStrategy;
import org.mapstruct.factory.Mappers;

@Mapper(
        componentModel = "spring",
        nullValuePropertyMappingStrategy = NullValuePropertyMappingStrategy.IGNORE)
public interface ClassificationConverter {

    /**
     * Mappers.getMapper loads the class named ClassificationConverterImpl from this package by
     * reflection, so that class must keep its name.
     */
    ClassificationConverter INSTANCE = Mappers.getMapper(ClassificationConverter.class);

    ClassificationModel do2Model(ClassificationDO classificationDO);

    ClassificationDO model2DO(ClassificationModel classificationModel);
}
