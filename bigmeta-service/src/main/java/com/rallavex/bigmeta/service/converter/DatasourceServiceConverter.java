/*
 * Defines how data sources and their metatype mappings convert between stored records and business
 * models. The stored type is a string and the model type is DatasourceTypeEnum. setType and
 * setTypeInverse translate between them, and the mapping annotations route the type property
 * through them by name. The model's connection and the record's integrationSchedule,
 * integrationConfig and pipelineName are excluded, so these conversions leave them unset. Builders
 * are disabled, so objects are built with a no-arg constructor and setters.
 */
package com.rallavex.bigmeta.service.converter;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.dataobj.source.MetatypeMappingDO;

import java.util.Map;

import org.mapstruct.Builder;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "Spring", builder = @Builder(disableBuilder = true))
public interface DatasourceServiceConverter {
    DatasourceServiceConverter INSTANCE = Mappers.getMapper(DatasourceServiceConverter.class);

    @Mappings({
            // connection is never filled from the record; the resulting model holds whatever its
            // constructor leaves there.
            @Mapping(target = "connection", ignore = true),
            @Mapping(target = "type", source = "type", qualifiedByName = "setType")
    })
    DatasourceModel DatasourceDO2Model(DatasourceDO datasourceDO);

    MetatypeMappingDO map(MetatypeMapping mapping);
    MetatypeMapping map(MetatypeMappingDO mapping);

    /**
     * Compares the stored string against each enum code, ignoring case, in the order HIVE, then
     * MYSQL, then KAFKA. A string equal to HIVE's code ignoring case returns HIVE, and a string
     * matching none of the three returns null instead of throwing.
     */
    @Named("setType")
    default DatasourceTypeEnum setType(String type) {
        if (type.equalsIgnoreCase(DatasourceTypeEnum.HIVE.getCode())) {
            return DatasourceTypeEnum.HIVE;
        } else if (type.equalsIgnoreCase(DatasourceTypeEnum.MYSQL.getCode())) {
            return DatasourceTypeEnum.MYSQL;
        } else if (type.equalsIgnoreCase(DatasourceTypeEnum.KAFKA.getCode())) {
            return DatasourceTypeEnum.KAFKA;
        }
        return null;
    }

    @Mappings({
            // These three record properties are left unset by datasourceModel2DO, so callers must
            // fill them separately before saving.
            @Mapping(target = "integrationSchedule", ignore = true),
            @Mapping(target = "integrationConfig", ignore = true),
            @Mapping(target = "pipelineName", ignore = true),
            @Mapping(target = "type", source = "type", qualifiedByName = "setTypeInverse")
    })
    DatasourceDO datasourceModel2DO(DatasourceModel datasourceModel);

    /**
     * Reverse of setType: returns the code of KAFKA, HIVE or MYSQL, and null for any other
     * constant, so a type outside these three is stored as null.
     */
    @Named("setTypeInverse")
    default String setTypeInverse(DatasourceTypeEnum type) {
        if (type.equals(DatasourceTypeEnum.KAFKA)) {
            return DatasourceTypeEnum.KAFKA.getCode();
        } else if (type.equals(DatasourceTypeEnum.HIVE)) {
            return DatasourceTypeEnum.HIVE.getCode();
        } else if (type.equals(DatasourceTypeEnum.MYSQL)) {
            return DatasourceTypeEnum.MYSQL.getCode();
        }
        return null;
    }

    @Named("parse")
    default Map<String, String> parse(String typeMapping) {
        return JSONObject.parseObject(typeMapping, Map.class);
    }

    /**
     * Inverse of parse: serializes the map back into a JSON object string.
     */
    @Named("toString")
    default String toString(Map<String, String> typeMapping) {
        return JSONObject.toJSONString(typeMapping);
    }
}
