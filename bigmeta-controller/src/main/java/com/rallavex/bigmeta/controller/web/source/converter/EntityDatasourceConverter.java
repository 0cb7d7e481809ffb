/*
 * Declares the MapStruct mappings that turn datasource models, column info and the create-source
 * request into the models and view objects of the source API. Properties with matching names map
 * implicitly, and the @Mapping entries handle renamed ones, such as guid to databaseSourceGuid or
 * code to typeCode. For MetatypeMappingVO, the one tableGuid feeds three targets, each through a
 * @Named default method that parses the guid as a TABLE entity and returns one part of it.
 * componentModel "spring" lets the implementation be injected as a bean, while INSTANCE serves
 * callers outside Spring.
 */
package com.rallavex.bigmeta.controller.web.source.converter;

import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.biz.model.task.PartitionConfig;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.controller.web.source.request.CreateSourceRequest;
import com.rallavex.bigmeta.controller.web.source.request.ServicePartition;
import com.rallavex.bigmeta.controller.web.source.request.TimePartition;
import com.rallavex.bigmeta.controller.web.source.vo.DatasourceVO;
import com.rallavex.bigmeta.controller.web.source.vo.MetatypeMappingVO;
import com.rallavex.bigmeta.controller.web.source.vo.PartitionColumnsVO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.apache.commons.lang3.StringUtils;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.Named;
import org.mapstruct.factory.Mappers;

/**
 * 数据源实体转换器
 **/
@Mapper(componentModel = "spring", uses = {DateFormatUtil.class})
public interface EntityDatasourceConverter {

    // Mappers.getMapper finds the implementation class by reflection, using the interface name
    // plus "Impl", so renaming EntityDatasourceConverterImpl breaks this lookup.
    EntityDatasourceConverter INSTANCE = Mappers.getMapper(EntityDatasourceConverter.class);

    /**
     * 映射为名称和guid
     *
     * @param datasourceModel 数据源实体
     * @return 名称和guid
     */
    @Mappings({
            // Only guid and name are renamed; any other DatasourceVO property is filled only if a
            // source property of the same name exists.
            @Mapping(source = "guid", target = "databaseSourceGuid"),
            @Mapping(source = "name", target = "databaseSourceName")
    })
    DatasourceVO map(DatasourceModel datasourceModel);

    /**
     * 映射为分区字段对象
     *
     * @param tableColumnInfo 表字段信息
     * @return 分区字段对象
     */
    PartitionColumnsVO map(TableColumnInfo tableColumnInfo);

    /**
     * 映射为类型映射实体
     *
     * @param request 创建数据源请求
     * @return 类型映射实体
     */
    @Mappings({
            // Properties with matching names, such as dataSourceGuid and tableGuid, are copied
            // without an entry here.
            @Mapping(source = "code", target = "typeCode"),
            @Mapping(source = "type", target = "erType")
    })
    MetatypeMapping map(CreateSourceRequest request);

    /**
     * 映射为类型映射返回对象
     *
     * @param mapping 类型映射实体
     * @return 类型映射返回对象
     */
    @Mappings({
            // qualifiedByName selects the helper by its @Named string, not by its method name, so
            // each string here must match a @Named value below.
            @Mapping(source = "taskId", target = "id"),
            @Mapping(source = "dataSourceType", target = "type"),
            @Mapping(source = "tableGuid", target = "datasourceName", qualifiedByName = {"getDatasourceName"}),
            @Mapping(source = "tableGuid", target = "databaseName", qualifiedByName = {"getDatabaseName"}),
            @Mapping(source = "tableGuid", target = "tableName", qualifiedByName = {"getTableName"})
    })
    MetatypeMappingVO map(MetatypeMapping mapping);

    /**
     * 时间分区转配置实体
     *
     * @param timePartition 时间分区
     * @return 分区配置实体
     */
    PartitionConfig map(TimePartition timePartition);

    /**
     * 业务分区转配置实体
     *
     * @param servicePartition 业务分区
     * @return 分区配置实体
     */
    PartitionConfig map(ServicePartition servicePartition);

    /**
     * 获取数据源名称
     *
     * @param tableGuid 表guid
     * @return 数据源名称
     */
    @Named("getDatasourceName")
    default String getDatasourceName(String tableGuid) {
        // A null or empty guid yields null for this part instead of being passed to parseGuid.
        if (StringUtils.isEmpty(tableGuid)) {
            return null;
        }
        // The guid is parsed as a TABLE entity; each of the three helpers parses it again on its
        // own, so one MetatypeMappingVO conversion parses the same guid three times.
        GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(tableGuid, GuidUtils.DbEntityTypeEnum.TABLE);
        return guidEntity.getDatasource();
    }

    /**
     * 获取数据库名称
     *
     * @param tableGuid 表guid
     * @return 数据库名称
     */
    @Named("getDatabaseName")
    default String getDatabaseName(String tableGuid) {
        // Same empty-guid rule as getDatasourceName, so all three name fields are null together
        // when tableGuid is missing.
        if (StringUtils.isEmpty(tableGuid)) {
            return null;
        }
        GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(tableGuid, GuidUtils.DbEntityTypeEnum.TABLE);
        return guidEntity.getDatabase();
    }

    /**
     * 获取表名称
     *
     * @param tableGuid 表guid
     * @return 表名称
     */
    @Named("getTableName")
    default String getTableName(String tableGuid) {
        // Null or empty tableGuid gives a null table name.
        if (StringUtils.isEmpty(tableGuid)) {
            return null;
        }
        GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(tableGuid, GuidUtils.DbEntityTypeEnum.TABLE);
        return guidEntity.getTable();
    }
}
