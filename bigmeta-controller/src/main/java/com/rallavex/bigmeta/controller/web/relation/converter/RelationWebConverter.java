/*
 * Declares the conversions from metalake type models and relation requests into relation view
 * objects and the update model. Most fields are renamed here, and unlisted properties with
 * matching names are copied as they are. The two date fields pass through DateFormatUtil's
 * localDateTimeToLong. An attribute's operator and update time are both pulled out of its
 * externalMap by named DateFormatUtil helpers. The implementation is a Spring bean, and INSTANCE
 * offers the same mapper for static use.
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

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

/**
 * 关系对象转换为VO、 DTO、 Model 转换类
 **/
@Mapper(componentModel = "spring", uses = {DateFormatUtil.class})
public interface RelationWebConverter {
    // Mappers.getMapper loads the implementing class, so code outside Spring injection can call
    // the converter through this constant.
    RelationWebConverter INSTANCE = Mappers.getMapper(RelationWebConverter.class);

    // Besides these renames, the implementation also copies id, srcTypeCode, dstTypeCode and
    // editable by matching name.
    @Mappings({
            @Mapping(source = "typeCode", target = "code"),
            @Mapping(source = "typeName", target = "name"),
            @Mapping(source = "comments", target = "description"),
            @Mapping(source = "updateOperator", target = "operator"),
            @Mapping(source = "gmtUpdate", target = "updateTime", qualifiedByName = "localDateTimeToLong"),
            @Mapping(source = "gmtCreate", target = "createTime", qualifiedByName = "localDateTimeToLong"),
    })
    RelationVO relationVO(MetaTypeModel model);

    // These mappings are the same as for relationVO, and relationAttributes is left unset.
    @Mappings({
        @Mapping(target = "description", source = "comments"),
        @Mapping(source = "typeCode", target = "code"),
        @Mapping(source = "typeName", target = "name"),
        @Mapping(source = "updateOperator", target = "operator"),
        @Mapping(source = "gmtUpdate", target = "updateTime", qualifiedByName = "localDateTimeToLong"),
        @Mapping(source = "gmtCreate", target = "createTime", qualifiedByName = "localDateTimeToLong"),
    })
    RelationDetailVO relationDetailVO(MetaTypeModel model);

    // Both operator and updateTime come from the same externalMap, and the map itself is also
    // copied into the VO.
    @Mappings({
        @Mapping(target = "description", source = "desc"),
        @Mapping(target = "operator", source = "externalMap", qualifiedByName = "getOperator"),
        @Mapping(target = "updateTime", source = "externalMap", qualifiedByName = "getUpdateTime"),
    })
    RelationAttributeVO attributeVO(MetaTypeAttributeModel attributeModel);

    // There are no explicit mappings, so fields are copied only where names match.
    UpdateMetaTypeModel map(UpdateRelationRequest request);
}
