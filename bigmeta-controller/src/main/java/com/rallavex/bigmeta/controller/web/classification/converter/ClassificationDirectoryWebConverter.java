/*
 * Declares the conversions between the web types and the business model for classification
 * directories. A DirectoryModel becomes a ClassificationDirectoryVO for responses, and a
 * CreateDirectoryRequest becomes a DirectoryModel.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.controller.web.classification.request.CreateDirectoryRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationDirectoryVO;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface ClassificationDirectoryWebConverter {

    /**
     * Gives callers outside Spring injection an instance; Spring-managed code can inject the bean
     * instead.
     */
    ClassificationDirectoryWebConverter INSTANCE = Mappers.getMapper(ClassificationDirectoryWebConverter.class);

    ClassificationDirectoryVO model2VO(DirectoryModel directory);

    com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel request2Model(CreateDirectoryRequest request);
}
