/*
 * Declares the two-way mapping between the stored classification directory record and
 * DirectoryModel. Spring injects ClassificationDirectoryConverterImpl, and INSTANCE serves callers
 * outside Spring.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDirectoryDO;

import org.mapstruct.Mapper;
import org.mapstruct.NullValuePropertyMappingStrategy;
import org.mapstruct.factory.Mappers;

@Mapper(
        componentModel = "spring",
        nullValuePropertyMappingStrategy = NullValuePropertyMappingStrategy.IGNORE)
public interface ClassificationDirectoryConverter {

    /**
     * Resolved by reflection to ClassificationDirectoryConverterImpl in this package, which must
     * keep that name.
     */
    ClassificationDirectoryConverter INSTANCE = Mappers.getMapper(ClassificationDirectoryConverter.class);

    DirectoryModel do2Model(ClassificationDirectoryDO directoryDO);

    ClassificationDirectoryDO model2DO(DirectoryModel model);
}
