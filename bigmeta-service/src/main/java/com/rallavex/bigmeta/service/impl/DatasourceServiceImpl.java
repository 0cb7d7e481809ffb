/*
 * Reads and writes datasource rows through the MyBatis-Plus mapper, scoping each query by tenant
 * id, and converts between DatasourceDO rows and DatasourceModel objects. Saving checks the code
 * for duplicates within the tenant, turns the typed connection object into a string-keyed map
 * through a fastjson round trip, builds a guid from the datasource kind and code, then updates by
 * id or inserts. The single-row lookups by guid, id and code pass the row through converter, which
 * rebuilds a HiveConnection or KafkaConnection from the stored map according to the type.
 */
package com.rallavex.bigmeta.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.biz.enums.DatasourceTypeEnum;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.datasource.KafkaConnection;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DatasourceMapper;
import com.rallavex.bigmeta.service.DatasourceService;
import com.rallavex.bigmeta.service.DatasourceTaskRelationService;
import com.rallavex.bigmeta.service.TaskService;
import com.rallavex.bigmeta.service.converter.DatasourceServiceConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("datasourceWebServiceImpl")
public class DatasourceServiceImpl implements DatasourceService {

    /**
     * Maps each supported type to the kind string used in its guid. saveDatasource always builds a
     * guid, so a type missing from this map cannot be saved.
     */
    private static final Map<DatasourceTypeEnum, String> DATASOURCE_TYPE_ENUM_STRING_MAP = Maps.newHashMap();

    static {
        DATASOURCE_TYPE_ENUM_STRING_MAP.put(DatasourceTypeEnum.HIVE, "database");
        DATASOURCE_TYPE_ENUM_STRING_MAP.put(DatasourceTypeEnum.KAFKA, "message");
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(DatasourceServiceImpl.class);

    @Resource
    private DatasourceMapper datasourceMapper;

    @Resource
    private DatasourceTaskRelationService datasourceTaskRelationService;

    @Resource
    private TaskService taskService;


    /**
     * Pages through the tenant's datasources, most recently updated first, with an optional LIKE
     * filter on name. Records go through DatasourceDO2Model alone, without the type and connection
     * handling that converter adds.
     */
    @Override
    public Pagination<DatasourceModel> pageQuery(Integer currentPage, Integer pageSize, String name, Long tenantId) {
        LambdaQueryWrapper<DatasourceDO> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BaseDO::getTenantId, tenantId);
        lqw.orderByDesc(BaseDO::getGmtUpdate);

        if (StringUtils.isNotEmpty(name)) {
            lqw.like(DatasourceDO::getName, name);
        }
        Page<DatasourceDO> page = new com.baomidou.mybatisplus.extension.plugins.pagination.Page<>();
        page.setCurrent(currentPage);
        page.setSize(pageSize);
        Page<DatasourceDO> datasourcePage = datasourceMapper.selectPage(page, lqw);
        if (CollectionUtils.isNotEmpty(datasourcePage.getRecords())) {
            Pagination<DatasourceModel> datasourceModelPagination = new Pagination<>();
            List<DatasourceModel> datasourceModels = datasourcePage.getRecords().stream()
                    .map(DatasourceServiceConverter.INSTANCE::DatasourceDO2Model).collect(Collectors.toList());
            datasourceModelPagination.setTotalPage(datasourcePage.getPages());
            datasourceModelPagination.setCurrentPage(datasourcePage.getCurrent());
            datasourceModelPagination.setPageSize(datasourcePage.getSize());
            datasourceModelPagination.setTotalNum(datasourcePage.getTotal());
            datasourceModelPagination.setResult(datasourceModels);
            return datasourceModelPagination;
        }

        // An empty page, such as a page number past the last one, gives null rather than an empty
        // Pagination, so callers must check for null.
        return null;
    }

    /**
     * Unlike the lookups by id and code, this one also leaves out rows flagged as deleted; it
     * returns null when nothing matches.
     */
    @Override
    public DatasourceModel getDatasourceByGuid(String guid, Long tenantId) {
        LambdaQueryWrapper<DatasourceDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(DatasourceDO::getGuid, guid).eq(BaseDO::getTenantId, tenantId).eq(BaseDO::getIsDeleted, Boolean.FALSE);
        return converter(datasourceMapper.selectOne(wrapper));
    }

    @Override
    public DatasourceModel getDatasourceById(Long id, Long tenantId) {
        LambdaQueryWrapper<DatasourceDO> lqw = new LambdaQueryWrapper<>();
        lqw.eq(BaseDO::getTenantId, tenantId);
        lqw.eq(BaseDO::getId, id);
        return converter(datasourceMapper.selectOne(lqw));
    }

    /**
     * Updates when the model carries an id, otherwise inserts, and returns the id held by the row
     * object after the write.
     */
    @Override
    public Long saveDatasource(DatasourceModel datasourceModel) {
        Long tenantId = datasourceModel.getTenantId();
        // 校验 code 是否重复
        LambdaQueryWrapper<DatasourceDO> lqw = new LambdaQueryWrapper<>();
        lqw.eq(DatasourceDO::getCode, datasourceModel.getCode());
        lqw.eq(BaseDO::getTenantId, tenantId);
        List<DatasourceDO> datasourceDOS = datasourceMapper.selectList(lqw);
        // A code is rejected when any other row in the tenant already uses it. On update, the row
        // being saved does not count.
        if (datasourceDOS.stream().anyMatch(d -> !d.getId().equals(datasourceModel.getId()))) {
            // Example: saving id 7 with code "orders" fails when the tenant also has row 9 with
            // that code, but passes when only row 7 has it. A new model has a null id, so any
            // existing row with the code rejects it.
            throw new BigMetaException(IngestionErrorCode.DATASOURCE_ALREADY_EXISTED, datasourceModel.getCode());
        }
        // 保存数据源
        Map<String, Object> connectionArgs = JSON.parseObject(JSON.toJSONString(datasourceModel.getConnection()), new TypeReference<Map<String, Object>>() {});
        // The guid is computed before any write, so an unsupported type or an empty code throws
        // here and nothing is stored. connectionArgs holds whatever fields the connection object
        // serialises to.
        DatasourceDO datasourceDO = DatasourceDO.builder().description(datasourceModel.getDescription())
                .name(datasourceModel.getName()).connectionArgs(connectionArgs).code(datasourceModel.getCode())
                .guid(generateDatasourceGuid(datasourceModel)).build();
        datasourceDO.setType(datasourceModel.getType().toString());
        datasourceDO.setTenantId(tenantId);
        // createOperator is set on the row only when the model provides one.
        if (datasourceModel.getCreateOperator() != null) {
            datasourceDO.setCreateOperator(datasourceModel.getCreateOperator());
        }
        if (datasourceModel.getId() != null) {
            datasourceDO.setId(datasourceModel.getId());
            // The update matches both tenant and id, so an id from another tenant changes no row,
            // yet the method still returns that id.
            datasourceMapper.update(datasourceDO, new LambdaQueryWrapper<DatasourceDO>()
                    .eq(BaseDO::getTenantId, tenantId).eq(BaseDO::getId, datasourceDO.getId()));
        } else {
            datasourceMapper.insert(datasourceDO);
        }
        return datasourceDO.getId();
    }

    /**
     * Nulls are rejected before building the query. Otherwise it deletes by tenant and id, and a
     * missing row deletes nothing without an error.
     */
    @Override
    public void deleteDatasource(Long id, Long tenantId) {
        if (id == null || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasource id or tenant id is null");
        }

        LambdaQueryWrapper<DatasourceDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(BaseDO::getTenantId, tenantId);
        wrapper.eq(BaseDO::getId, id);
        datasourceMapper.delete(wrapper);
    }

    /**
     * Despite the name, returns the whole converted model, or null when no row has the code.
     */
    @Override
    public DatasourceModel queryDatasourceIdByCode(String datasourceCode, Long tenantId) {
        LambdaQueryWrapper<DatasourceDO> wrapper = new LambdaQueryWrapper<>();
        // Codes are unique only per tenant, so the code is matched within the tenant.
        wrapper.eq(DatasourceDO::getCode, datasourceCode);
        wrapper.eq(BaseDO::getTenantId, tenantId);
        return converter(datasourceMapper.selectOne(wrapper));
    }

    /**
     * Returns the raw row without converter, so type stays a string and connectionArgs stays a
     * map.
     */
    @Override
    public DatasourceDO getDatasourceType(Long datasourceId, Long tenantId) {
        LambdaQueryWrapper<DatasourceDO> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(BaseDO::getId, datasourceId);
        lambdaQueryWrapper.eq(BaseDO::getTenantId, tenantId);
        return datasourceMapper.selectOne(lambdaQueryWrapper);
    }

    /**
     * Example: a KAFKA model with code "events" yields buildDatasourceGuid("message", "events"). A
     * type without a kind entry throws DATASOURCE_TYPE_IS_INVALID.
     */
    private String generateDatasourceGuid(DatasourceModel datasourceModel) {
        Checker.checkNotNull(datasourceModel.getType(), SystemErrorCode.PARAMS_CHECK_ERROR_1, "datasource type cannot be null");
        Checker.checkNotEmpty(datasourceModel.getCode(), SystemErrorCode.PARAMS_CHECK_ERROR_1, " datasourceName can not be empty");

        String datasourceKind = DATASOURCE_TYPE_ENUM_STRING_MAP.get(datasourceModel.getType());
        if (datasourceKind == null) {
            throw new BigMetaException(IngestionErrorCode.DATASOURCE_TYPE_IS_INVALID, datasourceModel.getType(), " is currently not supported");
        }
        return GuidUtils.buildDatasourceGuid(datasourceKind, datasourceModel.getCode());
    }

    /**
     * Resolves the enum from the stored type string, then reserialises the connection map and
     * parses it into the class for that type. For any other type, including one getByCode does not
     * resolve, the connection is left as it is.
     */
    private DatasourceModel converter(DatasourceDO datasourceDO) {
        // no matching row
        if (datasourceDO == null) {
            return null;
        }
        DatasourceModel datasourceModel = DatasourceServiceConverter.INSTANCE.DatasourceDO2Model(datasourceDO);
        datasourceModel.setType(DatasourceTypeEnum.getByCode(datasourceDO.getType()));
        if (DatasourceTypeEnum.HIVE == datasourceModel.getType()) {
            HiveConnection datasourceConnection = JSON.parseObject(JSON.toJSONString(datasourceDO.getConnectionArgs()), HiveConnection.class);
            datasourceModel.setConnection(datasourceConnection);
        }
        if (DatasourceTypeEnum.KAFKA == datasourceModel.getType()) {
            KafkaConnection datasourceConnection = JSON.parseObject(JSON.toJSONString(datasourceDO.getConnectionArgs()), KafkaConnection.class);
            datasourceModel.setConnection(datasourceConnection);
        }
        return datasourceModel;
    }

}
