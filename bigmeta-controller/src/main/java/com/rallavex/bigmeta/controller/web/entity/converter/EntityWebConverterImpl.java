/*
 * Implements EntityWebConverter with explicit field copies, following the renames and
 * DateFormatUtil conversions declared on the interface. Each method returns null for a null model.
 * Otherwise it builds a fresh view object, applies the renamed fields first and then copies the
 * fields that share a name on both sides. It is registered as a Spring component, so it is what
 * gets injected wherever EntityWebConverter is required.
 */
package com.rallavex.bigmeta.controller.web.entity.converter;

import com.rallavex.bigmeta.controller.web.entity.vo.EntityAttributeVO;
import com.rallavex.bigmeta.controller.web.entity.vo.EntityListVO;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EntityWebConverterImpl  implements EntityWebConverter{

    @Override
    public EntityListVO listVO(MetaTypeModel metaTypeModel) {
        // A null model yields null instead of an empty view object.
        if ( metaTypeModel == null ) {
            return null;
        }

        EntityListVO entityListVO = new EntityListVO();

        entityListVO.setDescription( metaTypeModel.getComments() );
        entityListVO.setCode( metaTypeModel.getTypeCode() );
        entityListVO.setName( metaTypeModel.getTypeName() );
        entityListVO.setOperator( metaTypeModel.getUpdateOperator() );
        // Both timestamps go through DateFormatUtil.localDateTimeToLong to become the view's time
        // values.
        entityListVO.setUpdateTime( DateFormatUtil.localDateTimeToLong( metaTypeModel.getGmtUpdate() ) );
        entityListVO.setCreateTime( DateFormatUtil.localDateTimeToLong( metaTypeModel.getGmtCreate() ) );
        // The remaining fields are copied unchanged because their names match on both types.
        entityListVO.setId( metaTypeModel.getId() );
        entityListVO.setCountDataAssets( metaTypeModel.getCountDataAssets() );
        entityListVO.setEditable( metaTypeModel.getEditable() );
        return entityListVO;
    }

    @Override
    public EntityAttributeVO attributeVO(MetaTypeAttributeModel metaTypeAttributeModel) {
        if ( metaTypeAttributeModel == null ) {
            return null;
        }

        EntityAttributeVO entityAttributeVO = new EntityAttributeVO();


        entityAttributeVO.setDescription( metaTypeAttributeModel.getDesc() );
        // externalMap feeds three targets: operator and update time are extracted from it here,
        // and the whole map is copied below.
        entityAttributeVO.setOperator( DateFormatUtil.getOperator( metaTypeAttributeModel.getExternalMap() ) );
        entityAttributeVO.setUpdateTime( DateFormatUtil.getUpdateTime( metaTypeAttributeModel.getExternalMap() ) );
        entityAttributeVO.setCode( metaTypeAttributeModel.getCode() );
        entityAttributeVO.setName( metaTypeAttributeModel.getName() );
        entityAttributeVO.setPosition( metaTypeAttributeModel.getPosition() );
        entityAttributeVO.setDataType( metaTypeAttributeModel.getDataType() );
        Map<String, String> map = metaTypeAttributeModel.getExternalMap();
        if ( map != null ) {
            // Copied into a new LinkedHashMap so that later changes to the view's map do not touch
            // the model's map. A null map leaves the view field unset.
            entityAttributeVO.setExternalMap( new LinkedHashMap<String, String>( map ) );
        }
        entityAttributeVO.setEditable( metaTypeAttributeModel.getEditable() );

        return entityAttributeVO;
    }
}
