/*
 * Copies the same five fields (id, tenant id, group name, description and type) between
 * DataTireModel and DataTierDO in either direction, building a new target object on each call. It
 * holds no state, and a null input gives null back, which DataTireService relies on when it
 * converts a looked-up row.
 */
package com.rallavex.bigmeta.mining.service;

import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.mining.model.DataTireModel;

import org.springframework.stereotype.Component;

/**
 * @ClassName DataTireConverterImpl
 */
@Component
public class DataTireConverterImpl implements DataTireConverter {

    @Override
    public DataTierDO dataTireModel2DO(DataTireModel dataTireModel) {
        // Null in means null out, not an empty DataTierDO.
        if ( dataTireModel == null ) {
            return null;
        }

        DataTierDO dataTierDO = new DataTierDO();

        // Only these five fields are carried over; any other field on the target keeps its default
        // value.
        dataTierDO.setId( dataTireModel.getId() );
        dataTierDO.setTenantId( dataTireModel.getTenantId() );
        dataTierDO.setGroupName( dataTireModel.getGroupName() );
        dataTierDO.setDescription( dataTireModel.getDescription() );
        dataTierDO.setType( dataTireModel.getType() );

        return dataTierDO;
    }

    @Override
    public DataTireModel dataTireDo2Model(DataTierDO dataTierDO) {
        if ( dataTierDO == null ) {
            return null;
        }

        DataTireModel dataTireModel = new DataTireModel();

        dataTireModel.setId( dataTierDO.getId() );
        dataTireModel.setGroupName( dataTierDO.getGroupName() );
        dataTireModel.setType( dataTierDO.getType() );
        dataTireModel.setDescription( dataTierDO.getDescription() );
        dataTireModel.setTenantId( dataTierDO.getTenantId() );

        return dataTireModel;
    }
}
