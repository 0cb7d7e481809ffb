package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.entity.ColumnModel;
import com.rallavex.bigmeta.biz.model.entity.Pagination;
import com.rallavex.bigmeta.biz.model.entity.TableModel;

import java.util.List;
import java.util.Map;

/**
 * 实体查询操作
 **/
@Deprecated
public interface EntityManager {

    /**
     * 分页查询实体表
     *
     * @param pageSize
     * @param pageNum
     * @param name
     * @return
     */
    Pagination<TableModel> pageQueryEntityTable(long pageSize, long pageNum, String name, Long tenantId);

    /**
     * 根据表组查询列的数量
     *
     * @param guids
     * @return
     */
    Map<String, Integer> queryTableColumnCount(List<String> guids, Long tenantId);

    /**
     * 获取表
     *
     * @param guid
     * @return
     */
    TableModel queryEntityTable(String guid, Long tenantId);

    /**
     * 分页查询实体列
     *
     * @param pageSize
     * @param pageNum
     * @param name
     * @return
     */
    Pagination<ColumnModel> pageQueryEntityColumn(long pageSize, long pageNum, String name, Long tenantId);

    /**
     * 获取列
     *
     * @param guid
     * @return
     */
    ColumnModel queryEntityColumn(String guid, Long tenantId);

    /**
     * 分页查询实体列
     *
     * @param tableGuids
     * @param tenantId
     * @return
     */
    List<ColumnModel> selectEntityColumnListByTableGuidList(List<String> tableGuids, Long tenantId);

    /**
     * 获取表对象加工SQL
     * @param sqlTagId
     * @param tenantId
     * @return
     */
    String getTableSql(String sqlTagId, Long tenantId);

    /**
     * 判断指标是否存在
     * @param guidList
     * @param tenantId
     * @return
     */
    Map<String, Boolean> querySqlTagExists(List<String> guidList, Long tenantId);
}
