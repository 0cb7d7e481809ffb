/*
 * Copies classification data property by property between the stored record and the business
 * model, in both directions, as the Spring bean behind ClassificationConverter. Both methods copy
 * the same thirteen properties: soft-delete flag, id, three timestamps, three operators, tenant,
 * code, name, description and directory id. Only the listed properties move, so a property added
 * to both types stays unset on the other side until it is added to both methods here.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;

import org.springframework.stereotype.Component;

@Component
public class ClassificationConverterImpl implements ClassificationConverter {

    @Override
    public ClassificationModel do2Model(ClassificationDO classificationDO) {
        // A null record maps to null rather than to an empty model, so callers can still tell "not
        // found" from a blank entry.
        if (classificationDO == null) {
            return null;
        }

        ClassificationModel classificationModel = new ClassificationModel();

        // Identity, tenant and soft-delete state travel with the data, so a model converted back
        // to a record carries the same id and tenant.
        classificationModel.setIsDeleted(classificationDO.getIsDeleted());
        classificationModel.setId(classificationDO.getId());
        classificationModel.setGmtDelete(classificationDO.getGmtDelete());
        classificationModel.setGmtUpdate(classificationDO.getGmtUpdate());
        classificationModel.setGmtCreate(classificationDO.getGmtCreate());
        classificationModel.setDeleteOperator(classificationDO.getDeleteOperator());
        classificationModel.setUpdateOperator(classificationDO.getUpdateOperator());
        classificationModel.setCreateOperator(classificationDO.getCreateOperator());
        classificationModel.setTenantId(classificationDO.getTenantId());
        classificationModel.setCode(classificationDO.getCode());
        classificationModel.setName(classificationDO.getName());
        classificationModel.setDescription(classificationDO.getDescription());
        // The directory link is copied as the raw id; nothing here checks that the directory
        // exists.
        classificationModel.setDirectoryId(classificationDO.getDirectoryId());

        return classificationModel;
    }

    @Override
    public ClassificationDO model2DO(ClassificationModel classificationModel) {
        // Same null rule as do2Model, and the property list mirrors it exactly.
        if (classificationModel == null) {
            return null;
        }

        ClassificationDO classificationDO = new ClassificationDO();

        classificationDO.setIsDeleted(classificationModel.getIsDeleted());
        classificationDO.setId(classificationModel.getId());
        classificationDO.setGmtDelete(classificationModel.getGmtDelete());
        classificationDO.setGmtUpdate(classificationModel.getGmtUpdate());
        classificationDO.setGmtCreate(classificationModel.getGmtCreate());
        classificationDO.setDeleteOperator(classificationModel.getDeleteOperator());
        classificationDO.setUpdateOperator(classificationModel.getUpdateOperator());
        classificationDO.setCreateOperator(classificationModel.getCreateOperator());
        classificationDO.setTenantId(classificationModel.getTenantId());
        classificationDO.setCode(classificationModel.getCode());
        classificationDO.setName(classificationModel.getName());
        classificationDO.setDescription(classificationModel.getDescription());
        classificationDO.setDirectoryId(classificationModel.getDirectoryId());

        return classificationDO;
    }
}
