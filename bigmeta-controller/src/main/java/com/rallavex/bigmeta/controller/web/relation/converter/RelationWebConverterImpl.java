/*
 * Implements RelationWebConverter with plain getter-to-setter copies. Each method returns null for
 * null input and otherwise builds a fresh target object. Date and externalMap lookups go to static
 * DateFormatUtil methods, so the class holds no state of its own.
 */
package com.rallavex.bigmeta.controller.web.relation.converter;

import com.rallavex.bigmeta.biz.manager.dto.UpdateMetaTypeModel;
import com.rallavex.bigmeta.controller.web.relation.request.UpdateRelationRequest;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationAttributeVO;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationDetailVO;
import com.rallavex.bigmeta.controller.web.relation.vo.RelationVO;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * As a Spring component, this class can be injected wherever the RelationWebConverter interface is
 * requested.
 */
@Component
public class RelationWebConverterImpl implements RelationWebConverter {

    @Override
    public RelationVO relationVO(MetaTypeModel model) {
        // A null model yields null rather than an empty VO.
        if (model == null) {
            return null;
        }

        RelationVO relationVO = new RelationVO();

        relationVO.setCode(model.getTypeCode());
        relationVO.setName(model.getTypeName());
        relationVO.setDescription(model.getComments());
        relationVO.setOperator(model.getUpdateOperator());
        // Both timestamps are turned into long values by DateFormatUtil.localDateTimeToLong,
        // taking the model's gmt fields as they are.
        relationVO.setUpdateTime(DateFormatUtil.localDateTimeToLong(model.getGmtUpdate()));
        relationVO.setCreateTime(DateFormatUtil.localDateTimeToLong(model.getGmtCreate()));
        // The remaining properties share names with the model and are copied unchanged.
        relationVO.setId(model.getId());
        relationVO.setSrcTypeCode(model.getSrcTypeCode());
        relationVO.setDstTypeCode(model.getDstTypeCode());
        relationVO.setEditable(model.getEditable());

        return relationVO;
    }

    @Override
    public RelationDetailVO relationDetailVO(MetaTypeModel model) {
        if (model == null) {
            return null;
        }

        RelationDetailVO relationDetailVO = new RelationDetailVO();

        // Fills the same fields as relationVO, but relationAttributes is never set here.
        relationDetailVO.setDescription(model.getComments());
        relationDetailVO.setCode(model.getTypeCode());
        relationDetailVO.setName(model.getTypeName());
        relationDetailVO.setOperator(model.getUpdateOperator());
        relationDetailVO.setUpdateTime(DateFormatUtil.localDateTimeToLong(model.getGmtUpdate()));
        relationDetailVO.setCreateTime(DateFormatUtil.localDateTimeToLong(model.getGmtCreate()));
        relationDetailVO.setId(model.getId());
        relationDetailVO.setSrcTypeCode(model.getSrcTypeCode());
        relationDetailVO.setDstTypeCode(model.getDstTypeCode());
        relationDetailVO.setEditable(model.getEditable());

        return relationDetailVO;
    }

    @Override
    public RelationAttributeVO attributeVO(MetaTypeAttributeModel attributeModel) {
        if (attributeModel == null) {
            return null;
        }

        RelationAttributeVO relationAttributeVO = new RelationAttributeVO();

        relationAttributeVO.setDescription(attributeModel.getDesc());
        // The helpers get externalMap before the null check below, so they receive null when the
        // model has no map.
        relationAttributeVO.setOperator(DateFormatUtil.getOperator(attributeModel.getExternalMap()));
        relationAttributeVO.setUpdateTime(DateFormatUtil.getUpdateTime(attributeModel.getExternalMap()));
        relationAttributeVO.setCode(attributeModel.getCode());
        relationAttributeVO.setName(attributeModel.getName());
        relationAttributeVO.setDataType(attributeModel.getDataType());
        // The map is copied into a new LinkedHashMap, which keeps the source's iteration order.
        // Edits to the VO's map then don't reach the model, and a null map leaves the VO's map
        // unset.
        Map<String, String> map = attributeModel.getExternalMap();
        if (map != null) {
            relationAttributeVO.setExternalMap(new LinkedHashMap<>(map));
        }
        relationAttributeVO.setEditable(attributeModel.getEditable());

        return relationAttributeVO;
    }

    @Override
    public UpdateMetaTypeModel map(UpdateRelationRequest request) {
        if (request == null) {
            return null;
        }

        UpdateMetaTypeModel updateMetaTypeModel = new UpdateMetaTypeModel();

        // Only these six fields, id, code, name, description and the two type codes, are carried
        // into the update model.
        updateMetaTypeModel.setId(request.getId());
        updateMetaTypeModel.setCode(request.getCode());
        updateMetaTypeModel.setName(request.getName());
        updateMetaTypeModel.setDescription(request.getDescription());
        updateMetaTypeModel.setSrcTypeCode(request.getSrcTypeCode());
        updateMetaTypeModel.setDstTypeCode(request.getDstTypeCode());

        return updateMetaTypeModel;
    }
}
