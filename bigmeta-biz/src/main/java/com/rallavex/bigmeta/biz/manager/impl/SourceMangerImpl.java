/*
 * Reads schema metadata from Hive data sources and checks source-mapping settings against it and
 * against stored types. Each metadata call turns a guid into a datasource guid of the form
 * type.datasource and loads that datasource for the tenant through getHiveConnection, which
 * accepts only Hive connections. The connection is then handed to SourceService. Database and
 * table name lists are fetched whole and paged in memory. checkMetaType needs no connection: it
 * checks the key attributes required for the type kind, then checks that every named attribute
 * exists on the stored type.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.SourceManger;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.DatasourceService;
import com.rallavex.bigmeta.service.SourceService;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SourceMangerImpl implements SourceManger {
    @Resource
    private DatasourceService datasourceService;
    @Resource
    private SourceService sourceService;
    @Resource
    private MetaTypeService metaTypeService;

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceMangerImpl.class);
    /**
     * Joins a parsed guid's datasource type and datasource name into the datasource guid that
     * getHiveConnection looks up.
     */
    private static final String DOT = ".";
    /**
     * Attribute names that checkMetaType requires: id for custom entities, guid for built-in
     * entities, and srcGuid and dstGuid for every other er type.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String GUID = "guid";
    private static final String SRC = "srcGuid";
    private static final String DST = "dstGuid";

    /**
     * Returns page num, counted from 1, of size database names, optionally filtered by name. Every
     * failure inside, including an unsupported datasource, is rethrown as QUERY_DATABASE_LIST_FAIL
     * carrying the original message.
     */
    @Override
    public Pagination<String> queryDatabaseList(
            String name,
            String datasourceGuid,
            Long tenantId,
            Long size,
            Long num) {
        try {
            HiveConnection hiveConnection = getHiveConnection(datasourceGuid, tenantId);
            List<String> result = sourceService.queryDatabaseList(name, hiveConnection);
            // The end index is capped at the list size: with 25 names, size 10 and num 3, the
            // slice runs from 20 to 25.
            long subEnd = (num * size) > result.size() ? result.size() : (num * size);
            return new Pagination<>(
                    num,
                    size,
                    result.size(),
                    result.subList((int) ((num - 1) * size), (int) subEnd));
        } catch (Exception e) {
            LogUtils.error(LOGGER, "query database list fail, datasourceGuid = {}, name = {}, msg = {}",
                    datasourceGuid, name, e.getMessage());
            throw new BigMetaException(BizErrorCode.QUERY_DATABASE_LIST_FAIL, e.getMessage());
        }
    }

    /**
     * The datasource guid is rebuilt from the database guid's type and datasource parts; for
     * example, type hive and datasource dw give hive.dw. SourceService still receives the full
     * database guid. Paging and error wrapping match queryDatabaseList, including its error code.
     */
    @Override
    public Pagination<String> queryTableList(
            String name,
            String databaseGuid,
            Long tenantId,
            Long size,
            Long num) {
        try {
            GuidUtils.DbGuidEntity dbGuid = GuidUtils.parseGuid(databaseGuid, GuidUtils.DbEntityTypeEnum.DATABASESCHEMA);
            String datasourceGuid = dbGuid.getDatasourceType() + DOT + dbGuid.getDatasource();
            HiveConnection hiveConnection = getHiveConnection(datasourceGuid, tenantId);
            List<String> result = sourceService.queryTableList(name, databaseGuid, hiveConnection);
            long subEnd = (num * size) > result.size() ? result.size() : (num * size);
            return new Pagination<>(
                    num,
                    size,
                    result.size(),
                    result.subList((int) ((num - 1) * size), (int) subEnd));
        } catch (Exception e) {
            LogUtils.error(LOGGER, "query table list fail, databaseGuid = {}, name = {}, msg = {}",
                    databaseGuid, name, e.getMessage());
            throw new BigMetaException(BizErrorCode.QUERY_DATABASE_LIST_FAIL, e.getMessage());
        }
    }

    /**
     * Parses a table guid and returns the table's column and partition details, read over that
     * table's Hive connection; failures are wrapped like the list queries.
     */
    @Override
    public TableColumnInfo queryTableColumnInfo(String tableGuid, Long tenantId) {
        try {
            GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(tableGuid, GuidUtils.DbEntityTypeEnum.TABLE);
            HiveConnection hiveConnection =
                    getHiveConnection(guidEntity.getDatasourceType() + DOT + guidEntity.getDatasource(), tenantId);
            return sourceService.queryPartitions(guidEntity.getDatabase(), guidEntity.getTable(), hiveConnection);
        } catch (Exception e) {
            LogUtils.error(LOGGER, "query partition list fail, tableGuid = {}, msg = {}",
                    tableGuid, e.getMessage());
            throw new BigMetaException(BizErrorCode.QUERY_DATABASE_LIST_FAIL, e.getMessage());
        }
    }

    /**
     * Runs outside any try, so errors from parsing, connection lookup or SourceService reach the
     * caller unwrapped. After sourceService.checkMetadata, the requested columns and service
     * partitions must all be among the table's columns, and the time partitions among its time
     * partitions.
     */
    @Override
    public void checkMetadata(
            String table,
            List<String> columns,
            List<String> timePartitions,
            List<String> servicePartitions,
            Long tenantId) {
        GuidUtils.DbGuidEntity guidEntity = GuidUtils.parseGuid(table, GuidUtils.DbEntityTypeEnum.TABLE);
        HiveConnection hiveConnection =
                getHiveConnection(guidEntity.getDatasourceType() + DOT + guidEntity.getDatasource(), tenantId);
        sourceService.checkMetadata(hiveConnection, guidEntity);
        TableColumnInfo partitions =
                sourceService.queryPartitions(guidEntity.getDatabase(), guidEntity.getTable(), hiveConnection);
        // Set containment ignores order and duplicates, and an empty requested list always passes;
        // the exception carries the whole requested list.
        if (!new HashSet<>(partitions.getColumns()).containsAll(columns)) {
            LogUtils.error(LOGGER, "columns field does not exist, non-existent columns={}",
                    columns);
            throw new BigMetaException(BizErrorCode.TIME_PARTITION_DOES_NOT_EXIST, columns);
        }
        if (!new HashSet<>(partitions.getTimePartitions()).containsAll(timePartitions)) {
            LogUtils.error(LOGGER, "Time partition field does not exist, non-existent time partitions={}",
                    timePartitions);
            throw new BigMetaException(BizErrorCode.TIME_PARTITION_DOES_NOT_EXIST, timePartitions);
        }
        if (!new HashSet<>(partitions.getColumns()).containsAll(servicePartitions)) {
            LogUtils.error(LOGGER, "Time partition field does not exist, non-existent service partitions={}",
                    servicePartitions);
            throw new BigMetaException(BizErrorCode.TIME_PARTITION_DOES_NOT_EXIST, servicePartitions);
        }
    }

    /**
     * Works in two stages: first it checks the key attribute required for the kind of type, then
     * it checks that every listed attribute is defined on the stored type.
     */
    @Override
    public void checkMetaType(String typeCode, Integer erType, List<String> attributes, Long tenantId) {
        /*
            entityid  id
            relationship src dst
            tablecode guid
         */
        List<String> builtinTypeCode = TypeCodeEnum.builtinList();
        // A custom entity given attributes [guid, name] fails here for lack of id. Any erType that
        // is not ENTITY, including null, falls through to the srcGuid and dstGuid branch.
        if (ErTypeEnum.ENTITY.getCode().equals(erType) && !builtinTypeCode.contains(typeCode)) {
            if (!attributes.contains(ID)) {
                LogUtils.error(LOGGER, "Source map required attribute is not configured, attributes={}",
                        attributes);
                throw new BigMetaException(BizErrorCode.BUT_FAW_ATTRIBUTES, attributes);
            }
        } else if (ErTypeEnum.ENTITY.getCode().equals(erType) && builtinTypeCode.contains(typeCode)) {
            if (!attributes.contains(GUID)) {
                LogUtils.error(LOGGER, "Source map required attribute is not configured, attributes={}",
                        attributes);
                throw new BigMetaException(BizErrorCode.BUT_FAW_ATTRIBUTES, attributes);
            }
        } else {
            if (!(attributes.contains(SRC) && attributes.contains(DST))) {
                LogUtils.error(LOGGER, "Source map required attribute is not configured, attributes={}",
                        attributes);
                throw new BigMetaException(BizErrorCode.BUT_FAW_ATTRIBUTES, attributes);
            }
        }

        // The stored type is read by code, erType and tenant. The listed attributes must be a
        // subset of its attribute codes; otherwise ENTITY_ATTRIBUTE_NOT_EXISTS is thrown, whatever
        // the type kind.
        MetaTypeModel model = metaTypeService
                .queryOne(MetaTypeRequest.builder().typeCode(typeCode).erType(erType).tenantId(tenantId).build());
        List<String> attributeCodes =
                model.getAttributes().stream().map(MetaTypeAttributeModel::getCode)
                        .collect(Collectors.toList());
        if (!new HashSet<>(attributeCodes).containsAll(attributes)) {
            LogUtils.error(LOGGER, "attribute not exists, attributes={}", attributes);
            throw new BigMetaException(BizErrorCode.ENTITY_ATTRIBUTE_NOT_EXISTS);

        }
    }

    /**
     * Returns the datasource's connection only when it is a HiveConnection. Any other connection
     * type is logged and rejected with DATASOURCE_TYPE_NOT_SUPPORTED naming that type.
     */
    private HiveConnection getHiveConnection(String datasourceGuid, Long tenantId) {
        DatasourceModel datasource = datasourceService.getDatasourceByGuid(datasourceGuid, tenantId);
        DatasourceConnection connection = datasource.getConnection();
        if (!(connection instanceof HiveConnection)) {
            LogUtils.error(LOGGER, "The data source type is not supported, datasourceGuid = {}, type = {}",
                    datasourceGuid, connection.getType());
            throw new BigMetaException(BizErrorCode.DATASOURCE_TYPE_NOT_SUPPORTED, connection.getType());
        }
        return (HiveConnection) connection;
    }

}
