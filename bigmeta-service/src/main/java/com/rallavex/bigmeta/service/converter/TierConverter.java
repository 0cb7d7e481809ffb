/*
 * MapStruct mapper from DataTierDO to TierModel, registered as a Spring bean; INSTANCE gives the
 * generated implementation for use outside Spring.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring",uses = DateFormatUtil.class)
public interface TierConverter {

    TierConverter INSTANCE = Mappers.getMapper(TierConverter.class);

    /**
     * Both timestamps pass through DateFormatUtil's localDateTimeToLong.
     */
    @Mappings({
            @Mapping(target = "createTime", source = "gmtCreate", qualifiedByName = "localDateTimeToLong"),
            @Mapping(target = "updateTime", source = "gmtUpdate", qualifiedByName = "localDateTimeToLong")
    })
    TierModel do2Model(DataTierDO tierDO);
}
