/*
 * Exercises the meta type service end to end for one tenant, checking both the stored type and the
 * graph schema it produces. Each test creates a type, changes it where the test needs to, and
 * deletes it. After each step it reads the type back through the service. It also runs "desc" on
 * the graph session and collects the field names. The JDBC template empties the tenant's type and
 * version rows before every test, so each test starts with no types for that tenant. A separate
 * test checks that the DDL dialect guessed from the data source is PostgreSQL.
 */
package com.rallavex.bigmeta.lake.typesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGenerator;
import com.rallavex.bigmeta.lake.storage.admin.dialect.postgre.PostgreSQL;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Meta types against PostgreSQL and the graph stand-in: each step is read back from the row and
 * from what "desc" answers.
 */
@SpringBootTest(classes = TypeSystemTestApplication.class)
class MetaTypeServiceTest {

    /**
     * Every row a test writes carries this tenant, so the cleanup step and the queries can scope
     * to it alone.
     */
    static final long TENANT = 9001L;
    /**
     * The graph name is the snake-case form of the type code, so this relation is described as
     * "edge test_flows_to" and the entity below as "tag test_pipe".
     */
    static final String RELATION = "testFlowsTo";
    /**
     * The relation test names this code as its source and destination type without ever creating
     * it.
     */
    static final String ENTITY = "testPipe";

    @Resource
    MetaTypeService metaTypeService;
    @Resource
    AlephSessionTemplate sessionTemplate;
    @Resource
    JdbcTemplate jdbcTemplate;
    @Resource
    DataSource dataSource;

    /**
     * Runs before every test so that create does not fail on a code left by an earlier run, and so
     * version numbering starts again at 1.
     */
    @BeforeEach
    void clean() {
        jdbcTemplate.update("delete from bigmeta_lake_metatype where tenant_id = ?", TENANT);
        jdbcTemplate.update("delete from bigmeta_lake_metaversion where tenant_id = ?", TENANT);
    }

    @Test
    void relationTypeIsCreatedAlteredAndRemoved() {
        MetaTypeModel created = metaTypeService.create(MetaTypeModel.builder()
                .tenantId(TENANT).erType(ErTypeEnum.RELATIONSHIP.getCode()).typeCode(RELATION)
                .typeName("flows to").comments("test relation").srcTypeCode(ENTITY).dstTypeCode(ENTITY)
                .attributes(new ArrayList<>(List.of(attribute("sourceSystem", "string", 0),
                        attribute("weight", "double", 1))))
                .build());
        assertNotNull(created.getId());
        assertEquals(1L, created.getVersion());
        // Attribute codes come back from "desc" in snake case, so "sourceSystem" becomes the field
        // "source_system".
        assertEquals(Set.of("source_system", "weight"), fields("edge test_flows_to"));

        MetaTypeModel one = metaTypeService.queryOne(MetaTypeRequest.builder().tenantId(TENANT).typeCode(RELATION).build());
        // Attributes come back in position order, 0 then 1, matching the order they were given in.
        assertEquals(List.of("sourceSystem", "weight"), codes(one));
        assertTrue(metaTypeService.query(MetaTypeModel.builder().tenantId(TENANT).build()).stream()
                .anyMatch(it -> RELATION.equals(it.getTypeCode())));

        MetaTypeModel added = metaTypeService.addAttribute(MetaTypeAttributeRequest.builder()
                .tenantId(TENANT).belongsTypeCode(RELATION).belongsErType(ErTypeEnum.RELATIONSHIP.getCode())
                .code("hopCount").name("hops").dataType("long").isAffectVersion(true).build());
        // The added attribute is appended after the existing ones, and because it affects the
        // version the type moves from version 1 to 2.
        assertEquals(List.of("sourceSystem", "weight", "hopCount"), codes(added));
        assertEquals(2L, added.getVersion());
        assertEquals(Set.of("source_system", "weight", "hop_count"), fields("edge test_flows_to"));
        // The model returned by addAttribute must match what a fresh queryOne reads from the row.
        assertEquals(codes(added), codes(metaTypeService.queryOne(MetaTypeRequest.builder()
                .tenantId(TENANT).typeCode(RELATION).build())));

        MetaTypeModel dropped = metaTypeService.deleteAttribute(MetaTypeAttributeRequest.builder()
                .tenantId(TENANT).belongsTypeCode(RELATION).belongsErType(ErTypeEnum.RELATIONSHIP.getCode())
                .code("hopCount").build());
        // Only the dropped attribute goes, both from the model and from the edge's fields.
        assertEquals(List.of("sourceSystem", "weight"), codes(dropped));
        assertEquals(Set.of("source_system", "weight"), fields("edge test_flows_to"));
        // a changed attribute is versioned in its new form
        MetaTypeModel renamed = metaTypeService.updateAttribute(MetaTypeAttributeRequest.builder()
                .tenantId(TENANT).belongsTypeCode(RELATION).belongsErType(ErTypeEnum.RELATIONSHIP.getCode())
                .code("weight").name("heft").dataType("double").build());
        // The version is compared relative to the one after the delete, so the test does not
        // depend on whether deleteAttribute itself changed it.
        assertEquals(dropped.getVersion() + 1, renamed.getVersion());

        assertTrue(metaTypeService.deleteByCode(MetaTypeRequest.builder()
                .tenantId(TENANT).typeCode(RELATION).erType(ErTypeEnum.RELATIONSHIP.getCode()).build()));
        // After deleteByCode the type no longer exists, so queryOne returns null rather than
        // throwing.
        assertNull(metaTypeService.queryOne(MetaTypeRequest.builder().tenantId(TENANT).typeCode(RELATION).build()));
        // Once the edge is gone, "desc" on it makes execute return false.
        assertFalse(sessionTemplate.execute("desc edge test_flows_to"));
    }

    @Test
    void entityTypeBecomesATagAndGoesAwayWithIt() {
        // setDesc here overrides the description that the attribute helper filled in.
        metaTypeService.create(MetaTypeModel.builder()
                .tenantId(TENANT).erType(ErTypeEnum.ENTITY.getCode()).typeCode(ENTITY).typeName("pipe").comments("the owner's pipe")
                .attributes(new ArrayList<>(List.of(attribute("pipeName", "varchar", 0).setDesc("the pipe's name"))))
                .build());
        assertEquals(Set.of("pipe_name"), fields("tag test_pipe"));
        // a second type of that code is refused, and the first one keeps its tag
        BigMetaException refused = assertThrows(BigMetaException.class, () -> metaTypeService.create(MetaTypeModel.builder()
                .tenantId(TENANT).erType(ErTypeEnum.ENTITY.getCode()).typeCode(ENTITY).typeName("pipe again")
                .attributes(new ArrayList<>(List.of(attribute("other", "varchar", 0)))).build()));
        // The message is passed as the failure text so that a different refusal reason appears in
        // the report.
        assertTrue(refused.getMessage().contains("meta type code exists"), refused.getMessage());
        // The refused create must leave the existing tag's fields untouched.
        assertEquals(Set.of("pipe_name"), fields("tag test_pipe"));

        assertTrue(metaTypeService.deleteByCode(MetaTypeRequest.builder()
                .tenantId(TENANT).typeCode(ENTITY).erType(ErTypeEnum.ENTITY.getCode()).build()));
        assertFalse(sessionTemplate.execute("desc tag test_pipe"));
    }

    @Test
    void postgresDriverIsRecognised() throws Exception {
        // guess inspects the data source to pick the DDL dialect, and the test context's data
        // source must resolve to the PostgreSQL one.
        assertInstanceOf(PostgreSQL.class, DDLGenerator.guess(dataSource));
    }

    /**
     * Runs "desc" on the given edge or tag and keeps only each row's "Field" value, so field order
     * and the other columns play no part in the check.
     */
    private Set<Object> fields(String target) {
        return sessionTemplate.selectMaps("desc " + target).stream()
                .map(it -> it.get("Field")).collect(Collectors.toSet());
    }

    /**
     * Keeps the order of the model's attribute list, so the assertions also check attribute order.
     */
    private static List<String> codes(MetaTypeModel model) {
        return model.getAttributes().stream().map(MetaTypeAttributeModel::getCode).collect(Collectors.toList());
    }

    /**
     * Name equals code, the description is derived from the code, and every attribute affects the
     * version, so adding or changing one should bump it.
     */
    private static MetaTypeAttributeModel attribute(String code, String dataType, int position) {
        return MetaTypeAttributeModel.builder().code(code).name(code).desc(code + " of the type")
                .dataType(dataType).position(position).isAffectVersion(true).build();
    }
}
