/*
 * Implements each conversion in EntityDatasourceConverter with the same pattern: return null for
 * null input, create the target, then copy or rename fields. List fields are copied into new
 * ArrayLists, so the target never holds the source's list instance. The MetatypeMapping conversion
 * calls the interface's default helpers to split tableGuid into datasource, database and table
 * names.
 */
package com.rallavex.bigmeta.controller.web.source.converter;

import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.biz.model.task.PartitionConfig;
import com.rallavex.bigmeta.controller.web.source.request.CreateSourceRequest;
import com.rallavex.bigmeta.controller.web.source.request.ServicePartition;
import com.rallavex.bigmeta.controller.web.source.request.TimePartition;
import com.rallavex.bigmeta.controller.web.source.vo.DatasourceVO;
import com.rallavex.bigmeta.controller.web.source.vo.MetatypeMappingVO;
import com.rallavex.bigmeta.controller.web.source.vo.PartitionColumnsVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, matching componentModel "spring", so injection points get this
 * class.
 */
@Component
public class EntityDatasourceConverterImpl implements EntityDatasourceConverter {

    @Override
    public DatasourceVO map(DatasourceModel datasourceModel) {
        if (datasourceModel == null) {
            return null;
        }

        DatasourceVO datasourceVO = new DatasourceVO();

        datasourceVO.setDatabaseSourceGuid(datasourceModel.getGuid());
        datasourceVO.setDatabaseSourceName(datasourceModel.getName());

        return datasourceVO;
    }

    @Override
    public PartitionColumnsVO map(TableColumnInfo tableColumnInfo) {
        if (tableColumnInfo == null) {
            return null;
        }

        PartitionColumnsVO partitionColumnsVO = new PartitionColumnsVO();

        // Only timePartitions is carried over to PartitionColumnsVO.
        List<String> list = tableColumnInfo.getTimePartitions();
        if (list != null) {
            // Copying keeps later changes to the source list from showing up in the view object; a
            // null list leaves the target's list unset.
            partitionColumnsVO.setTimePartitions(new ArrayList<String>(list));
        }

        return partitionColumnsVO;
    }

    @Override
    public MetatypeMapping map(CreateSourceRequest request) {
        if (request == null) {
            return null;
        }

        MetatypeMapping metatypeMapping = new MetatypeMapping();

        // databaseGuid, updateType, the partition lists, typeMapping, collectFrequency and
        // nowCollect from the request are not set on MetatypeMapping here.
        metatypeMapping.setTypeCode(request.getCode());
        metatypeMapping.setErType(request.getType());
        metatypeMapping.setDataSourceGuid(request.getDataSourceGuid());
        metatypeMapping.setTableGuid(request.getTableGuid());

        return metatypeMapping;
    }

    @Override
    public MetatypeMappingVO map(MetatypeMapping mapping) {
        if (mapping == null) {
            return null;
        }

        MetatypeMappingVO metatypeMappingVO = new MetatypeMappingVO();

        metatypeMappingVO.setId(mapping.getTaskId());
        metatypeMappingVO.setType(mapping.getDataSourceType());
        // Each call re-parses the same tableGuid; when it is null or empty, all three name fields
        // come out null.
        metatypeMappingVO.setDatasourceName(getDatasourceName(mapping.getTableGuid()));
        metatypeMappingVO.setDatabaseName(getDatabaseName(mapping.getTableGuid()));
        metatypeMappingVO.setTableName(getTableName(mapping.getTableGuid()));

        return metatypeMappingVO;
    }

    @Override
    public PartitionConfig map(TimePartition timePartition) {
        if (timePartition == null) {
            return null;
        }

        PartitionConfig partitionConfig = new PartitionConfig();

        // A time partition sets column, format and order but never values.
        partitionConfig.setColumn(timePartition.getColumn());
        partitionConfig.setFormat(timePartition.getFormat());
        partitionConfig.setOrder(timePartition.getOrder());

        return partitionConfig;
    }

    @Override
    public PartitionConfig map(ServicePartition servicePartition) {
        if (servicePartition == null) {
            return null;
        }

        PartitionConfig partitionConfig = new PartitionConfig();

        // A service partition sets column and values but never format or order, so the two
        // PartitionConfig shapes differ.
        partitionConfig.setColumn(servicePartition.getColumn());
        List<String> list = servicePartition.getValues();
        if (list != null) {
            // A copied list, not the request's own instance; null values leave the config's values
            // unset.
            partitionConfig.setValues(new ArrayList<String>(list));
        }

        return partitionConfig;
    }
}
