/*
 * Copies directory data between the stored record and DirectoryModel in both directions, as the
 * Spring bean behind ClassificationDirectoryConverter. Each direction handles the same fourteen
 * properties: the nine shared audit, tenant and identity fields plus name, path, parentId, level
 * and hasChildren. Tree position is carried as stored values and never recomputed, so path, level
 * and hasChildren must already agree with parentId when passed in.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDirectoryDO;

import org.springframework.stereotype.Component;

@Component
public class ClassificationDirectoryConverterImpl implements ClassificationDirectoryConverter {

    @Override
    public DirectoryModel do2Model(ClassificationDirectoryDO directoryDO) {
        // Null input yields null, not an empty directory.
        if (directoryDO == null) {
            return null;
        }

        DirectoryModel directoryModel = new DirectoryModel();

        directoryModel.setIsDeleted(directoryDO.getIsDeleted());
        directoryModel.setId(directoryDO.getId());
        directoryModel.setGmtDelete(directoryDO.getGmtDelete());
        directoryModel.setGmtUpdate(directoryDO.getGmtUpdate());
        directoryModel.setGmtCreate(directoryDO.getGmtCreate());
        directoryModel.setDeleteOperator(directoryDO.getDeleteOperator());
        directoryModel.setUpdateOperator(directoryDO.getUpdateOperator());
        directoryModel.setCreateOperator(directoryDO.getCreateOperator());
        directoryModel.setTenantId(directoryDO.getTenantId());
        directoryModel.setName(directoryDO.getName());
        // path, parentId, level and hasChildren are copied verbatim and never checked against each
        // other here, so a caller that moves a directory has to update all four before converting.
        directoryModel.setPath(directoryDO.getPath());
        directoryModel.setParentId(directoryDO.getParentId());
        directoryModel.setLevel(directoryDO.getLevel());
        directoryModel.setHasChildren(directoryDO.getHasChildren());

        return directoryModel;
    }

    @Override
    public ClassificationDirectoryDO model2DO(DirectoryModel model) {
        // Mirrors do2Model: null maps to null, and the same fourteen properties are copied back.
        if (model == null) {
            return null;
        }

        ClassificationDirectoryDO classificationDirectoryDO = new ClassificationDirectoryDO();

        classificationDirectoryDO.setIsDeleted(model.getIsDeleted());
        classificationDirectoryDO.setId(model.getId());
        classificationDirectoryDO.setGmtDelete(model.getGmtDelete());
        classificationDirectoryDO.setGmtUpdate(model.getGmtUpdate());
        classificationDirectoryDO.setGmtCreate(model.getGmtCreate());
        classificationDirectoryDO.setDeleteOperator(model.getDeleteOperator());
        classificationDirectoryDO.setUpdateOperator(model.getUpdateOperator());
        classificationDirectoryDO.setCreateOperator(model.getCreateOperator());
        classificationDirectoryDO.setTenantId(model.getTenantId());
        classificationDirectoryDO.setName(model.getName());
        classificationDirectoryDO.setPath(model.getPath());
        classificationDirectoryDO.setParentId(model.getParentId());
        classificationDirectoryDO.setLevel(model.getLevel());
        classificationDirectoryDO.setHasChildren(model.getHasChildren());

        return classificationDirectoryDO;
    }
}
