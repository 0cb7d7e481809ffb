/*
 * Maps a DataTierDO to a TierModel field by field with setters, and returns null for a null input.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.springframework.stereotype.Component;

@Component
public class TierConverterImpl implements TierConverter {

    @Override
    public TierModel do2Model(DataTierDO dataTierDO) {
        if ( dataTierDO == null ) {
            return null;
        }

        TierModel tierModel = new TierModel();

        // Each timestamp is stored twice: createTime and updateTime hold the result of
        // DateFormatUtil.localDateTimeToLong, while gmtCreate and gmtUpdate keep the raw values.
        tierModel.setCreateTime( DateFormatUtil.localDateTimeToLong(dataTierDO.getGmtCreate()) );
        tierModel.setUpdateTime( DateFormatUtil.localDateTimeToLong(dataTierDO.getGmtUpdate()) );
        tierModel.setIsDeleted( dataTierDO.getIsDeleted() );
        tierModel.setId( dataTierDO.getId() );
        tierModel.setGmtDelete( dataTierDO.getGmtDelete() );
        tierModel.setGmtUpdate( dataTierDO.getGmtUpdate() );
        tierModel.setGmtCreate( dataTierDO.getGmtCreate() );
        tierModel.setDeleteOperator( dataTierDO.getDeleteOperator() );
        tierModel.setUpdateOperator( dataTierDO.getUpdateOperator() );
        tierModel.setCreateOperator( dataTierDO.getCreateOperator() );
        tierModel.setTenantId( dataTierDO.getTenantId() );
        tierModel.setCode( dataTierDO.getCode() );
        tierModel.setName( dataTierDO.getName() );
        tierModel.setGroupName( dataTierDO.getGroupName() );
        tierModel.setGroupCode( dataTierDO.getGroupCode() );
        // The type string must match a TierTypeEnum constant name exactly, including case, or
        // Enum.valueOf throws IllegalArgumentException. A null type leaves the model's type unset
        // instead of failing.
        if ( dataTierDO.getType() != null ) {
            tierModel.setType( Enum.valueOf( TierTypeEnum.class, dataTierDO.getType() ) );
        }
        tierModel.setDescription( dataTierDO.getDescription() );
        tierModel.setHasChildren( dataTierDO.getHasChildren() );

        return tierModel;
    }
}
