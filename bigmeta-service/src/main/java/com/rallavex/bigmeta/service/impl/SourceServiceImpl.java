/*
 * Looks up Hive metadata over JDBC and keeps metatype mapping rows in a relational table through
 * MyBatis-Plus. Each Hive method builds a new Druid data source from the HiveConnection, runs one
 * SHOW or DESC statement, reads the first column of each row, and closes the data source in a
 * finally block, so no pool is shared between calls. Names from callers are escaped into a quoted
 * literal or a backtick-quoted identifier before being formatted into the SQL. The mapping methods
 * filter by tenant and a false isDeleted flag, and convert between data objects and models with
 * DatasourceServiceConverter.
 */
package com.rallavex.bigmeta.service.impl;

import com.alibaba.druid.pool.DruidDataSource;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.biz.model.source.TableColumnInfo;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.source.MetatypeMappingDO;
import com.rallavex.bigmeta.dao.mapper.rdms.MetatypeMappingMapper;
import com.rallavex.bigmeta.service.SourceService;
import com.rallavex.bigmeta.service.converter.DatasourceServiceConverter;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class SourceServiceImpl extends ServiceImpl<MetatypeMappingMapper, MetatypeMappingDO> implements SourceService {

    private static final Logger LOGGER = LoggerFactory.getLogger(SourceServiceImpl.class);

    /**
     * The asterisks around the placeholder let the pattern match names that contain the text
     * anywhere; for example, the name "ord" becomes show databases like '*ord*'. EXACT_TABLE_SQL
     * has no asterisks around its placeholder.
     */
    private static final String DATABASE_SQL = "show databases like '*%s*'";
    private static final String TABLE_SQL = "show tables like '*%s*'";
    private static final String EXACT_TABLE_SQL = "show tables like '%s'";
    private static final String DESC = "desc `%s`";
    /**
     * This is the first-column value of the desc row where the partition section starts, and it is
     * compared by exact string equality.
     */
    private static final String PARTITION = "# Partition Information";

    @Override
    public void checkMetadata(HiveConnection hiveConnection, GuidUtils.DbGuidEntity guidEntity) {
        // The URL points at the guid's database, so the unqualified show tables lists that
        // database.
        DruidDataSource dataSource =  buildDataSource(hiveConnection, guidEntity.getDatabase());
        List<String> queryTableList = executeMetaSQL(dataSource,
                String.format(EXACT_TABLE_SQL, escapeLiteral(guidEntity.getTable())));
        // The check needs an exact string match in the returned list, because the pattern result
        // alone could contain other names.
        boolean contains = queryTableList.contains(guidEntity.getTable());
        if (!contains) {
            LogUtils.error(LOGGER, "Metadata check failed, hiveConnection={}, guidEntity={}",
                    JSONObject.toJSONString(hiveConnection), JSONObject.toJSONString(guidEntity));
            throw new BigMetaException(BizErrorCode.METADATA_CHECK_FAIL);
        }
    }

    @Override
    public List<String> queryDatabaseList(String name, HiveConnection hiveConnection) {
        // With a null database the URL has an empty path after the port.
        DruidDataSource dataSource = buildDataSource(hiveConnection, null);
        return executeMetaSQL(dataSource, String.format(DATABASE_SQL, escapeLiteral(name)));
    }

    @Override
    public List<String> queryTableList(String name, String databaseGuid, HiveConnection hiveConnection) {
        // databaseGuid must parse as a DATABASESCHEMA guid, and only its database part is used.
        GuidUtils.DbGuidEntity dbGuidEntity = GuidUtils.parseGuid(databaseGuid,
                GuidUtils.DbEntityTypeEnum.DATABASESCHEMA);
        String database = dbGuidEntity.getDatabase();
        DruidDataSource dataSource = buildDataSource(hiveConnection, database);
        return executeMetaSQL(dataSource, String.format(TABLE_SQL, escapeLiteral(name)));
    }

    @Override
    public TableColumnInfo queryPartitions(String database, String table, HiveConnection hiveConnection) {
        DruidDataSource dataSource = buildDataSource(hiveConnection, database);
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(String.format(DESC, quoteIdentifier(table)));
             ResultSet rs = ps.executeQuery()) {
            List<String> timePartitions = new ArrayList<>();
            List<String> columns = new ArrayList<>();
            // 读取列及时间分区
            while (rs.next()) {
                // Every row before the marker is taken as a column name, including any separator
                // rows.
                if (!PARTITION.equals(rs.getString(1))) {
                    columns.add(rs.getString(1));
                    continue;
                }
                // 去除分区信息前读取的最后一行
                columns.remove(columns.size() - 1);
                // The return values of these two skips are not checked; after them, every
                // remaining row is read as a partition column name.
                rs.next(); // skip line
                rs.next(); // skip line
                while(rs.next()) {
                    timePartitions.add(rs.getString(1));
                }
                // The inner loop has consumed the result set, so the outer loop stops here.
                break;
            }
            // Example: rows a, b, x, marker, h1, h2, p give columns [a, b] and timePartitions [p];
            // with no marker row, all rows are columns and timePartitions is empty.
            return TableColumnInfo.builder().columns(columns).timePartitions(timePartitions).build();
        } catch (Exception e) {
            // Only the raw JDBC URL and the exception message are logged; the username and
            // password are not.
            LogUtils.error(LOGGER, "Failed to query metadata, hiveConnection={}, msg={}",
                    JSONObject.toJSONString(dataSource.getRawJdbcUrl()), e.getMessage());
            throw new BigMetaException(IngestionErrorCode.FAILED_TO_QUERY_METADATA);
        } finally {
            // The connection is already closed by try-with-resources; closing the data source also
            // tears down the pool built for this one call.
            dataSource.close();
        }
    }

    @Override
    public void saveMetatypeMapping(MetatypeMapping metatypeMapping) {
        MetatypeMappingDO metatypeMappingDO = DatasourceServiceConverter.INSTANCE.map(metatypeMapping);
        baseMapper.insert(metatypeMappingDO);
    }

    @Override
    public Pagination<MetatypeMapping> queryMappingList(String code, Integer type, Long tenantId, Long pageNum,
            Long pageSize) {
        LambdaQueryWrapper<MetatypeMappingDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(MetatypeMappingDO::getTypeCode, code)
                .eq(MetatypeMappingDO::getErType, type)
                .eq(BaseDO::getTenantId, tenantId)
                .eq(BaseDO::getIsDeleted, Boolean.FALSE);
        // 分页查询
        Page<MetatypeMappingDO> paging = new Page<>(pageNum, pageSize, true);
        // The true passed to Page asks for a count query as well, so res.getTotal is filled;
        // current, size and total come back from the page MyBatis-Plus returns.
        Page<MetatypeMappingDO> res = baseMapper.selectPage(paging, queryWrapper);
        List<MetatypeMapping> result = res.getRecords().stream().map(DatasourceServiceConverter.INSTANCE::map)
                .collect(Collectors.toList());
        return new Pagination<>(res.getCurrent(), res.getSize(), res.getTotal(), result);
    }

    @Override
    public MetatypeMapping queryMappingDetails(Long id, Long tenantId) {
        LambdaQueryWrapper<MetatypeMappingDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(MetatypeMappingDO::getTaskId, id)
                .eq(BaseDO::getTenantId, tenantId)
                .eq(BaseDO::getIsDeleted, Boolean.FALSE);
        // The id is matched against taskId. Several rows may match, but only the first is
        // converted, and null is returned when none match.
        List<MetatypeMappingDO> metatypeMappingDOS = baseMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(metatypeMappingDOS)) {
            return null;
        }
        return DatasourceServiceConverter.INSTANCE.map(metatypeMappingDOS.get(0));
    }

    @Override
    public List<MetatypeMapping> queryMappingDetailList(String typeCode, Integer erType, Long tenantId) {
        LambdaQueryWrapper<MetatypeMappingDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(MetatypeMappingDO::getTypeCode, typeCode)
                .eq(BaseDO::getTenantId, tenantId)
                .eq(MetatypeMappingDO::getErType, erType)
                .eq(BaseDO::getIsDeleted, Boolean.FALSE);
        List<MetatypeMappingDO> metatypeMappingDOS = baseMapper.selectList(queryWrapper);
        // Callers get an empty list rather than null when nothing matches.
        if (CollectionUtils.isEmpty(metatypeMappingDOS)) {
            return new ArrayList<>();
        }
        return metatypeMappingDOS.stream().map(DatasourceServiceConverter.INSTANCE::map)
                .collect(Collectors.toList());
    }

    @Override
    public void deleteMapping(Long id, Long tenantId) {
        LambdaQueryWrapper<MetatypeMappingDO> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(MetatypeMappingDO::getTaskId, id)
                .eq(BaseDO::getTenantId, tenantId)
                .eq(BaseDO::getIsDeleted, Boolean.FALSE);
        // Removes every row matching the task id and tenant, not only the first one that
        // queryMappingDetails would return.
        baseMapper.delete(queryWrapper);
    }


    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again; for example, a'b\ becomes a\'b\\. A null input stays null, and
     * String.format then writes it as null.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Doubling backticks keeps the name inside the backticks of DESC; for example, a`b becomes
     * `a``b`.
     */
    private static String quoteIdentifier(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("`", "``");
    }

    private DruidDataSource buildDataSource(HiveConnection hiveConnection, String database) {
        if (database == null) {
            database = "";
        }
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.setDriverClassName("org.apache.hive.jdbc.HiveDriver");
        dataSource.setUrl(String.format("jdbc:hive2://%s:%s/%s",
                hiveConnection.getHost(), hiveConnection.getPort(), database));
        dataSource.setUsername(hiveConnection.getUsername());
        dataSource.setPassword(hiveConnection.getPassword());
        return dataSource;
    }

    /**
     * Any failure in connecting, preparing or reading is logged and rethrown as a BigMetaException
     * with FAILED_TO_QUERY_METADATA. The data source passed in is closed before returning in every
     * case, so it cannot be reused.
     */
    private List<String> executeMetaSQL(DruidDataSource dataSource, String sql) {
        List<String> result;
        try (Connection connection = dataSource.getConnection();
             PreparedStatement ps = connection.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()){
            result = new ArrayList<>();
            while (rs.next()) {
                result.add(rs.getString(1));
            }
            return result;
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Failed to query metadata, hiveConnection={}, msg={}",
                    JSONObject.toJSONString(dataSource.getRawJdbcUrl()), e.getMessage());
            throw new BigMetaException(IngestionErrorCode.FAILED_TO_QUERY_METADATA);
        } finally {
            dataSource.close();
        }
    }
}
