/*
 * Implements the directory mapping field by field, and both methods return null for null input.
 * model2VO copies id, name, parent id, level and the has-children flag. request2Model copies id
 * and name, and turns the request's type string into a DirectoryTypeEnum constant.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.bizservice.enums.DirectoryTypeEnum;
import com.rallavex.bigmeta.controller.web.classification.request.CreateDirectoryRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationDirectoryVO;

import org.springframework.stereotype.Component;

@Component
public class ClassificationDirectoryWebConverterImpl implements ClassificationDirectoryWebConverter {

    @Override
    public ClassificationDirectoryVO model2VO(DirectoryModel directory) {
        if ( directory == null ) {
            return null;
        }

        ClassificationDirectoryVO classificationDirectoryVO = new ClassificationDirectoryVO();

        classificationDirectoryVO.setId( directory.getId() );
        classificationDirectoryVO.setName( directory.getName() );
        classificationDirectoryVO.setParentId( directory.getParentId() );
        classificationDirectoryVO.setLevel( directory.getLevel() );
        classificationDirectoryVO.setHasChildren( directory.getHasChildren() );

        return classificationDirectoryVO;
    }

    @Override
    public DirectoryModel request2Model(CreateDirectoryRequest request) {
        if ( request == null ) {
            return null;
        }

        DirectoryModel directoryModel = new DirectoryModel();

        directoryModel.setId( request.getId() );
        directoryModel.setName( request.getName() );
        // Type is optional, and a null type leaves the model's type unset. Enum.valueOf needs the
        // exact constant name, case-sensitive. It throws IllegalArgumentException for any other
        // string, including an empty one.
        if ( request.getType() != null ) {
            directoryModel.setType( Enum.valueOf( DirectoryTypeEnum.class, request.getType() ) );
        }

        return directoryModel;
    }
}
