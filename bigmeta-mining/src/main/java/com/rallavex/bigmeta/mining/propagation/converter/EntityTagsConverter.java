/*
 * Declares MapStruct mappings between the EntityTags model and its EntityTagsDO persistence
 * object, registered as a Spring bean. Going to the DO, entityGuid becomes guid and each TagType
 * is stored by its code. Coming back, the enum fields are skipped and then filled by the
 * AfterMapping hook from the stored integers.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.model.EntityTags;

import java.util.List;

import org.mapstruct.AfterMapping;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.MappingTarget;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface EntityTagsConverter {

    @Mappings({
            @Mapping(target = "guid", source = "entityGuid"),
            @Mapping(target = "tagType", source = "tagType.code"),
            @Mapping(target = "sourceTagType", source = "sourceTagType.code")
    })
    EntityTagsDO mapEntityTags2DO(EntityTags entityTags);

    @Mappings({
            @Mapping(target = "entityGuid", source = "guid"),
            @Mapping(target = "tagType", ignore = true),
            @Mapping(target = "sourceTagType", ignore = true)
    })
    EntityTags mapEntityDoTags2Model(EntityTagsDO entityTagsDO);

    List<EntityTagsDO> entityTagsList2DoList(List<EntityTags> entityTagsList);

    List<EntityTags> entityTagsDO2ModelList(List<EntityTagsDO> entityTagsDOList);


    /**
     * 转对象后处理枚举类型
     * @param entityTags
     *           目标
     * @param entityTagsDO
     *           数据
     */
    @AfterMapping
    default void convertTagTypeEnums(@MappingTarget EntityTags entityTags, EntityTagsDO entityTagsDO){
        if (entityTagsDO.getTagType() != null) {
            // The stored integer is used as an index into TagType.values(), so a value below zero
            // or not below the number of constants throws ArrayIndexOutOfBoundsException; a null
            // leaves the field unset.
            entityTags.setTagType(TagType.values()[entityTagsDO.getTagType()]);
        }
        if (entityTagsDO.getSourceTagType() != null) {
            entityTags.setSourceTagType(TagType.values()[entityTagsDO.getSourceTagType()]);
        }
    }
}
