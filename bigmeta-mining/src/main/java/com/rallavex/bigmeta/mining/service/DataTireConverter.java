package com.rallavex.bigmeta.mining.service;

import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.mining.model.DataTireModel;

import org.mapstruct.Mapper;

/**
 * @ClassName DataTireConverter
 */
@Mapper(componentModel = "spring")
public interface DataTireConverter {

    /**
     * 数据等级  input to do
     *
     * @param dataTireModel
     * @return
     */
    DataTierDO dataTireModel2DO(DataTireModel dataTireModel);


    /**
     * 数据等级  do to Output
     *
     * @param dataTierDO
     * @return
     */
    DataTireModel dataTireDo2Model(DataTierDO dataTierDO);

}
