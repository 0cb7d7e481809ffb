/*
 * Runs four rdms mappers inside Spring against the database, with every test in one rolled-back
 * transaction. Column rows are batch-inserted, read past the soft-delete filter and soft-deleted
 * by guid hash. Default entities are soft-deleted per type code and then removed physically. Data
 * tiers are paged with a count. A seeded Table meta type is read back with its attributes. Rows
 * the tests write share the TENANT id, so the tenant filters in the deletes and the paged query
 * see only those rows.
 */
package com.rallavex.bigmeta.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeAttributeDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DataTierMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityColumnMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDefaultMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.MetaTypeMapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.transaction.annotation.Transactional;

/**
 * The XML statements of the entity mappers and a paged query, against the real PostgreSQL. Each
 * test runs in a transaction that is rolled back.
 */
@SpringBootTest(classes = DaoTestApplication.class)
@Transactional
class MapperStatementsTest {

    /**
     * The paging test's total of 3 holds only if no other tier rows exist under this tenant id.
     */
    private static final Long TENANT = 990001L;

    /**
     * Used only to build the ObjectNode json payloads of the inserted rows.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Resource
    private EntityColumnMapper entityColumnMapper;

    @Resource
    private EntityDefaultMapper entityDefaultMapper;

    @Resource
    private DataTierMapper dataTierMapper;

    @Resource
    private MetaTypeMapper metaTypeMapper;

    @Test
    void columnBatchInsertIsReadBackByGuidHashAndSoftDeletedByHashList() {
        EntityColumnDO column = new EntityColumnDO();
        column.setTenantId(TENANT);
        column.setGuid("hive.db.orders.amount");
        column.setTypeCode("Column");
        column.setTableGuid("hive.db.orders");
        column.setName("amount");
        column.setDataType("DECIMAL");
        column.setPrecision(10);
        column.setPosition(3);
        column.setJson(objectMapper.createObjectNode().put("name", "amount"));
        // The test never sets guidHash or tableGuidHash. The values it later compares and deletes
        // by are whatever the object reports after this batch insert, which also fills in the
        // generated id.
        entityColumnMapper.insertList(Collections.singletonList(column));
        assertNotNull(column.getId());

        // Reads by tenant and guid hash without the soft-delete filter. An isDeleted of 0 marks a
        // live row.
        EntityColumnDO read = entityColumnMapper.selectIgnoreDelete(TENANT, column.getGuidHash());
        assertEquals(0L, read.getIsDeleted());
        assertEquals(column.getTableGuidHash(), read.getTableGuidHash());
        assertEquals(10, read.getPrecision());
        assertEquals(3, read.getPosition());
        assertEquals("amount", read.getJson().get("name").asText());
        assertNotNull(read.getGmtCreate());

        // another tenant's hash list leaves the row alive
        entityColumnMapper.removeByGuidList(TENANT + 1, Collections.singletonList(column.getGuidHash()),
                LocalDateTime.now(), 77L);
        // The row is still found, so the tenant id is part of what removeByGuidList matches on,
        // not just the hash list.
        assertNotNull(entityColumnMapper.selectById(column.getId()));

        // A large marker is passed so that the check at 400 proves the full long is stored and
        // read back, not just a flag.
        entityColumnMapper.removeByGuidList(TENANT, Collections.singletonList(column.getGuidHash()),
                LocalDateTime.now(), 1234567890123450000L);
        // selectById now skips the row because it is soft-deleted, while the ignore-delete select
        // below still returns it.
        assertNull(entityColumnMapper.selectById(column.getId()));
        EntityColumnDO deleted = entityColumnMapper.selectListIgnoreDeleteByIdList(
                Collections.singletonList(column.getId())).get(0);
        assertEquals(1234567890123450000L, deleted.getIsDeleted());
        assertNotNull(deleted.getGmtDelete());
    }

    @Test
    void defaultEntitiesAreSoftDeletedPerTypeCodeAndPhysicallyDeletedById() {
        EntityDefaultDO sql = defaultEntity("Sql", "task_1.sql_1");
        EntityDefaultDO task = defaultEntity("Task", "task_1");
        // Both rows go in one batch insert, and the ids are read afterwards, so each object must
        // have its id filled in by the insert.
        entityDefaultMapper.insertList(Arrays.asList(sql, task));
        List<Long> ids = Arrays.asList(sql.getId(), task.getId());

        // the hash of the Sql row under type code Task matches nothing
        entityDefaultMapper.removeByGuidList(TENANT, "Task", Collections.singletonList(sql.getGuidHash()),
                LocalDateTime.now(), 5L);
        // Only this call matches both the type code and the hash, so only the Task row gets the
        // marker 5.
        entityDefaultMapper.removeByGuidList(TENANT, "Task", Collections.singletonList(task.getGuidHash()),
                LocalDateTime.now(), 5L);

        List<EntityDefaultDO> rows = entityDefaultMapper.selectListIgnoreDeleteByIdList(ids);
        // The expected list 0 then 5 assumes the rows come back in id-list order, Sql then Task.
        assertEquals(Arrays.asList(0L, 5L), rows.stream().map(EntityDefaultDO::getIsDeleted).collect(Collectors.toList()));
        assertEquals("task_1.sql_1", rows.get(0).getJson().get("name").asText());

        // A physical delete removes the rows outright, so even the ignore-delete select returns an
        // empty list.
        entityDefaultMapper.physicsDeleteByIdList(ids);
        assertTrue(entityDefaultMapper.selectListIgnoreDeleteByIdList(ids).isEmpty());
    }

    @Test
    void selectPageReturnsOnePageAndTheTotal() {
        for (String code : Arrays.asList("L1", "L2", "L3")) {
            DataTierDO tier = new DataTierDO();
            tier.setTenantId(TENANT);
            tier.setCode(code);
            tier.setName(code);
            tier.setType("TIER");
            dataTierMapper.insert(tier);
        }
        // Page(2, 2) asks for the second page of size 2. Ordered by code, page one holds L1 and
        // L2, so page two holds only L3, while total still counts all 3 matching rows.
        Page<DataTierDO> page = dataTierMapper.selectPage(new Page<>(2, 2),
                new LambdaQueryWrapper<DataTierDO>().eq(DataTierDO::getTenantId, TENANT).orderByAsc(DataTierDO::getCode));
        assertEquals(3, page.getTotal());
        assertEquals(Collections.singletonList("L3"),
                page.getRecords().stream().map(DataTierDO::getCode).collect(Collectors.toList()));
    }

    @Test
    void seededTableTypeReadsBackWithTypedAttributes() {
        // Depends on a seeded Table type under tenant 12345. selectOne fails if more than one row
        // matches.
        MetaTypeDO table = metaTypeMapper.selectOne(new LambdaQueryWrapper<MetaTypeDO>()
                .eq(MetaTypeDO::getTenantId, 12345L).eq(MetaTypeDO::getTypeCode, "Table"));
        // get() throws if no attribute has code columns, which fails the test.
        MetaTypeAttributeDO columns = table.getAttributes().stream()
                .filter(attribute -> "columns".equals(attribute.getCode())).findFirst().get();
        assertEquals("Column", columns.getTypeCode());
        assertEquals("NONE", columns.getStorage());
        // allMatch is true for an empty list, so this check alone would not prove the attributes
        // were read. The lookup at 446 does.
        assertTrue(table.getAttributes().stream().allMatch(attribute -> attribute.getIsAffectVersion() != null));
    }

    /**
     * Builds an unsaved default entity whose json name equals its guid, which is what 419 reads
     * back.
     */
    private EntityDefaultDO defaultEntity(String typeCode, String guid) {
        EntityDefaultDO entity = new EntityDefaultDO();
        entity.setTenantId(TENANT);
        entity.setTypeCode(typeCode);
        entity.setGuid(guid);
        entity.setJson(objectMapper.createObjectNode().put("name", guid));
        return entity;
    }
}
