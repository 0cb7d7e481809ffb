/*
 * Declares a MapStruct mapper that turns metadata type and type-attribute models into the list and
 * attribute view objects. It renames fields and routes time values through DateFormatUtil methods
 * selected by name.
 */
package com.rallavex.bigmeta.controller.web.entity.converter;

import com.rallavex.bigmeta.controller.web.entity.vo.EntityAttributeVO;
import com.rallavex.bigmeta.controller.web.entity.vo.EntityListVO;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * The spring componentModel makes the implementation injectable as a Spring bean, and uses lets
 * the qualifiedByName lookups resolve to DateFormatUtil.
 */
@Mapper(componentModel = "spring", uses = DateFormatUtil.class)
public interface EntityWebConverter {
    /**
     * Static handle for callers outside Spring, found by Mappers.getMapper from the implementation
     * class.
     */
    EntityWebConverter INSTANCE = Mappers.getMapper(EntityWebConverter.class);

    @Mappings({@Mapping(target = "description", source = "comments"),
            @Mapping(source = "typeCode", target = "code"),
            @Mapping(source = "typeName", target = "name"),
            @Mapping(source = "updateOperator", target = "operator"),
            @Mapping(source = "gmtUpdate", target = "updateTime", qualifiedByName = "localDateTimeToLong"),
            @Mapping(source = "gmtCreate", target = "createTime", qualifiedByName = "localDateTimeToLong")})
    EntityListVO listVO(MetaTypeModel metaTypeModel);

    /**
     * Operator and update time are both read out of the same externalMap rather than from
     * dedicated fields.
     */
    @Mappings({@Mapping(target = "description", source = "desc"),
            @Mapping(source = "externalMap", target = "operator", qualifiedByName = "getOperator"),
            @Mapping(source = "externalMap", target = "updateTime", qualifiedByName = "getUpdateTime")})
    EntityAttributeVO attributeVO(MetaTypeAttributeModel metaTypeAttributeModel);
}
