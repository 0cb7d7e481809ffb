/*
 * Declares MapStruct mappings from TierModel to TierVO. INSTANCE is obtained through
 * Mappers.getMapper rather than injection, and TierController uses it that way.
 */
package com.rallavex.bigmeta.controller.web.tier.converter;

import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.controller.web.tier.vo.TierVO;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring")
public interface TierWebConverter {

    TierWebConverter INSTANCE = Mappers.getMapper(TierWebConverter.class);


    TierVO modelVO(TierModel model);

    /**
     * Group variant: name and code are taken from groupName and groupCode.
     */
    @Mappings({@Mapping(target = "name", source = "groupName"), @Mapping(target = "code", source = "groupCode")})
    TierVO model2VO(TierModel model);
}
