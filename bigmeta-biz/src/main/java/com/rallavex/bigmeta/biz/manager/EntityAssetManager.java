/*
 * Declares tenant-scoped lookups of table, column and task assets by guid, and a batch fetch of
 * the columns of many tables. It also declares lineage queries that walk from a table, column or
 * task to related tables or columns, and fetches of the processing SQL of tables and columns. None
 * of the lineage or SQL methods takes a tenant id.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.manager.dto.LineageTableDTO;
import com.rallavex.bigmeta.biz.model.entity.ColumnAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TableAssetModel;
import com.rallavex.bigmeta.biz.model.entity.TaskAssetModel;

import java.util.Collection;
import java.util.List;

public interface EntityAssetManager {

    TableAssetModel queryEntityTable(String guid, Long tenantId);

    ColumnAssetModel queryEntityColumn(String guid, Long tenantId);

    TaskAssetModel queryEntityTask(String guid, Long tenantId);



    List<ColumnAssetModel> queryColumnsByTableGuidList(List<String> guids, Long tenantId);


    List<TableAssetModel> tableLineageTable(String guid, DirectionEnum directionEnum, RelationTypeEnum relationTypeEnum);

    /**
     * Takes only a guid, with no direction, unlike the direct column lineage query below it.
     */
    List<TableAssetModel> columnIndirectLineageTable(String guid);

    List<ColumnAssetModel> columnDirectLineageColumn(String guid, DirectionEnum direction);

    Collection<LineageTableDTO> taskLineageTable(String guid);

    /**
     * 查询表的加工sql语句
     *
     * @param guid
     * @return
     */
    String queryTableInputSql(String guid);

    /**
     * 查询列的加工sql语句
     *
     * @param guid
     * @return
     */
    String queryColumnSql(String guid, DirectionEnum direction);
}
