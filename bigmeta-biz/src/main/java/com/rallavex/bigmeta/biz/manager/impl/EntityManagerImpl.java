/*
 * Serves tenant-scoped metadata lookups for tables, columns and SQL tags. Each method fills a
 * request object with the tenant id and filters, then calls one of the three injected entity
 * services. It copies the returned data objects into biz models by matching property names. The
 * table and column page queries convert between MyBatis-Plus pages and the Pagination model. Table
 * detail and column counting reuse the column-by-table query, and the SQL-tag methods read default
 * entities of type LineageSqlTag.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.biz.manager.EntityManager;
import com.rallavex.bigmeta.biz.model.entity.ColumnModel;
import com.rallavex.bigmeta.biz.model.entity.Pagination;
import com.rallavex.bigmeta.biz.model.entity.TableModel;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.rallavex.bigmeta.service.req.EntityTableRequest;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@Deprecated
public class EntityManagerImpl implements EntityManager {
    /**
     * Only getTableSql logs through this logger, when a tag lookup fails.
     */
    private static final Logger LOGGER  = LoggerFactory.getLogger(EntityManagerImpl.class);
    @Resource
    private EntityTableService   tableService;
    @Resource
    private EntityColumnService  columnService;
    @Resource
    private EntityDefaultService defaultService;
    
    @Override
    public Pagination<TableModel> pageQueryEntityTable(long pageSize, long pageNum, String name, Long tenantId) {
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setTenantId(tenantId);
        // A non-empty name is lowercased and used as a guid filter, so "Orders" filters on
        // "orders". With a null or empty name the query is limited by tenant alone.
        if(StringUtils.isNotEmpty(name)) {
            entityTableRequest.setGuid(name.toLowerCase());
        }
        // pageNum and pageSize are passed through unchecked. The totals copied below are read from
        // the page the service returns.
        Page<EntityTableDO> page = new Page<>();
        page.setCurrent(pageNum);
        page.setSize(pageSize);
        Page<EntityTableDO> tablePage = tableService.pageQueryEntityTable(entityTableRequest, page);
        List<EntityTableDO> records = tablePage.getRecords();
        // Hutool copies only same-named properties, so a field with no match in TableModel does
        // not reach the result.
        List<TableModel> tableModelList = records.stream()
                .map(item -> BeanUtil.copyProperties(item, TableModel.class)).collect(Collectors.toList());
        
        Pagination<TableModel> pagination = new Pagination<>();
        pagination.setTotalPage(tablePage.getPages());
        pagination.setCurrentPage(tablePage.getCurrent());
        pagination.setPageSize(tablePage.getSize());
        pagination.setTotalNum(tablePage.getTotal());
        pagination.setResult(tableModelList);
        return pagination;
    }
    
    @Override
    public Map<String,Integer> queryTableColumnCount(List<String> tableGuidList,Long tenantId) {
        // A null or empty list yields null rather than an empty map, so callers must check for
        // null.
        if(CollectionUtils.isEmpty(tableGuidList)) {
            return null;
        }
        Map<String,Integer> map = new HashMap<>(tableGuidList.size());
        // Runs one column query per guid. A guid repeated in the list is queried again but keeps a
        // single key, and a table with no columns maps to 0.
        for(String tableGuid: tableGuidList) {
            List<ColumnModel> columnModels =  selectEntityColumnListByTableGuidList(Arrays.asList(tableGuid),tenantId);
            map.put(tableGuid,CollectionUtils.isEmpty(columnModels) ? 0 : columnModels.size());
        }
        return map;
    }
    
    @Override
    public Pagination<ColumnModel> pageQueryEntityColumn(long pageSize, long pageNum, String name,Long tenantId) {
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setTenantId(tenantId);
        // A non-empty name becomes a lowercase guid filter, as in the table page query.
        if(StringUtils.isNotEmpty(name)) {
            entityColumnRequest.setGuid(name.toLowerCase());
        }
        Page<EntityColumnDO> page = new Page<>();
        page.setCurrent(pageNum);
        page.setSize(pageSize);
        Page<EntityColumnDO> columnPage = columnService.pageQueryEntityColumn(entityColumnRequest, page);
        List<EntityColumnDO> records = columnPage.getRecords();
        List<ColumnModel> columnModelList = records.stream()
                .map(item -> BeanUtil.copyProperties(item, ColumnModel.class)).collect(Collectors.toList());
        
        Pagination<ColumnModel> pagination = new Pagination<>();
        pagination.setTotalPage(columnPage.getPages());
        pagination.setCurrentPage(columnPage.getCurrent());
        pagination.setPageSize(columnPage.getSize());
        pagination.setTotalNum(columnPage.getTotal());
        pagination.setResult(columnModelList);
        return pagination;
    }
    
    @Override
    public TableModel queryEntityTable(String guid, Long tenantId) {
        EntityTableRequest entityTableRequest = new EntityTableRequest();
        entityTableRequest.setGuid(guid);
        entityTableRequest.setTenantId(tenantId);
        EntityTableDO entityTableDO = tableService.selectEntityTable(entityTableRequest);
        // A missing table raises NO_ENTITY_RESULTS_FOUND with the guid instead of returning null.
        if (null == entityTableDO) {
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND,guid);
        }
        
        TableModel tableModel = BeanUtil.copyProperties(entityTableDO, TableModel.class);
        // Columns come from a separate query keyed by this table's guid, wrapped as a one-element
        // list.
        List<ColumnModel> columnModels =  selectEntityColumnListByTableGuidList(Arrays.asList(guid),tenantId);
        tableModel.setColumns(columnModels);
        return tableModel;
    }
    
    @Override
    public ColumnModel queryEntityColumn(String guid,Long tenantId) {
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        entityColumnRequest.setGuid(guid);
        entityColumnRequest.setTenantId(tenantId);
        EntityColumnDO entityColumnDO = columnService.selectEntityColumn(entityColumnRequest);
        // A missing column throws with the guid, the same way queryEntityTable does.
        if (null == entityColumnDO) {
            throw new BigMetaException(BizErrorCode.NO_ENTITY_RESULTS_FOUND,guid);
        }
        
        return BeanUtil.copyProperties(entityColumnDO, ColumnModel.class);
    }
    
    @Override
    public List<ColumnModel> selectEntityColumnListByTableGuidList(List<String> tableGuidList,Long tenantId) {
        EntityColumnRequest entityColumnRequest = new EntityColumnRequest();
        // The list is passed through unchanged. Both callers in this class that need one table's
        // columns pass a single-element list.
        entityColumnRequest.setTableGuidList(tableGuidList);
        entityColumnRequest.setTenantId(tenantId);
        List<EntityColumnDO> columns = columnService.selectEntityColumnListByTableGuidList(entityColumnRequest);
        
        return columns.stream().map(item -> BeanUtil.copyProperties(item, ColumnModel.class)).collect(Collectors.toList());
    }
    
    @Override
    public String getTableSql(String sqlTagId,Long tenantId) {
        // Any exception, including one from the service, is logged with the sqlTagId and turned
        // into "". Callers therefore see the same value for a missing tag and for a failed lookup.
        try{
            EntityDefaultRequest request = new EntityDefaultRequest();
            request.setGuid(sqlTagId);
            request.setTenantId(tenantId);
            request.setTypeCode("LineageSqlTag");
            EntityDefaultDO entityDefaultDO = defaultService.selectEntityDefault(request);
            
            // The checks run in order, so a missing record, missing json or missing "content" key
            // each return "" before anything is dereferenced.
            boolean hasContent = null != entityDefaultDO
                    && null != entityDefaultDO.getJson()
                    && null != entityDefaultDO.getJson().get("content");
            if(!hasContent) {
                return "";
            }
            return entityDefaultDO.getJson().get("content").asText();
        }catch (Exception e) {
            LogUtils.error(LOGGER,e,"get tableSql exception! sqlTagId:{}",sqlTagId);
            return "";
        }
    }

    @Override
    public Map<String, Boolean> querySqlTagExists(List<String> guidList,Long tenantId) {
        // One batched query fetches every tag of type LineageSqlTag among the given guids for the
        // tenant.
        List<EntityDefaultDO> sqlTagList = defaultService
                .selectEntityDefaultList(tenantId,"LineageSqlTag", guidList);
        Map<String,Boolean> map = new HashMap<>(guidList.size());

        // Each guid starts as false and becomes true if any returned tag has an exactly equal
        // guid, compared case-sensitively. With 3 guids and 2 matching tags, the map holds two
        // true and one false entry. A repeated guid collapses into one key.
        for(String guid : guidList){
            map.put(guid,false);
            for(EntityDefaultDO sqlTag : sqlTagList){
                if (sqlTag.getGuid().equals(guid)){
                    map.put(guid,true);
                }
            }
        }
        return map;
    }
}
