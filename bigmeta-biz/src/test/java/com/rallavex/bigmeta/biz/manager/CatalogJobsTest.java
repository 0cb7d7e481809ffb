/*
 * Exercises the catalog managers against a Spring context, each test on its own data named with
 * the run suffix. The first test builds a tier group and tier, then a root, middle and leaf
 * directory chain. It checks that a classification is refused in the middle directory and accepted
 * in the leaf, then reads it back with its tier, and confirms the tier can no longer be deleted.
 * The second test creates, renames and deletes a relation type. The third runs the asset-count
 * schedule and compares the Table count in the entity type list with a direct JDBC count.
 */
package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.manager.dto.UpdateMetaTypeModel;
import com.rallavex.bigmeta.biz.manager.schedule.AssetsScheduledTasks;
import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.classification.directory.DirectoryModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.bizservice.enums.DirectoryTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Tiers, classification directories and classifications, and relation types, through their managers
 * on PostgreSQL: a classification is only placed in a leaf directory, carries the tiers it is given,
 * and keeps its tier from being deleted; a relation type is created, renamed and removed; the
 * asset-count schedule puts the table count into Redis, where the entity type list reads it.
 */
@SpringBootTest
class CatalogJobsTest {

    private static final long TENANT = 12345L;

    /**
     * Base-36 milliseconds, appended to codes and names so repeated runs do not collide on unique
     * codes.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @Resource
    TierManager tierManager;
    @Resource
    ClassificationDirectoryManager classificationDirectoryManager;
    @Resource
    ClassificationManager classificationManager;
    @Resource
    RelationManager relationManager;
    @Resource
    DataEntityManager dataEntityManager;
    @Resource
    AssetsScheduledTasks assetsScheduledTasks;
    @Resource
    JdbcTemplate jdbcTemplate;

    @Test
    void classifiesInLeafDirectoryWithTiers() {
        TierModel group = new TierModel();
        group.setType(TierTypeEnum.GROUP);
        group.setGroupCode("sec_" + RUN);
        group.setGroupName("security " + RUN);
        group.setHasChildren(false);
        group.setTenantId(TENANT);
        // The tier names its group by the same groupCode created just above.
        tierManager.createTierGroup(group);
        TierModel tier = new TierModel();
        tier.setType(TierTypeEnum.TIER);
        tier.setGroupCode("sec_" + RUN);
        tier.setCode("l3_" + RUN);
        tier.setName("L3 " + RUN);
        tier.setHasChildren(false);
        tier.setTenantId(TENANT);
        tierManager.create(tier);

        // The root has no parent. Each child passes its parent's id, so middle ends up with a
        // child and leaf has none.
        Long root = directory(DirectoryTypeEnum.ROOT, null, "root" + RUN);
        Long middle = directory(DirectoryTypeEnum.CHILD, root, "mid" + RUN);
        Long leaf = directory(DirectoryTypeEnum.CHILD, middle, "leaf" + RUN);

        ClassificationModel inMiddle = classification("phone_" + RUN, middle, tier.getCode());
        // middle already has a child directory, so creating here must throw. The same code then
        // succeeds in leaf.
        assertThrows(BigMetaException.class, () -> classificationManager.create(inMiddle));
        classificationManager.create(classification("phone_" + RUN, leaf, tier.getCode()));

        ClassificationModel query = new ClassificationModel();
        query.setDirectoryId(leaf);
        query.setTenantId(TENANT);
        // Because the code carries RUN, the leaf holds exactly this one classification.
        List<ClassificationModel> page = classificationManager.pageQuery(query, 10L, 1L).getResult();
        assertEquals(1, page.size());
        ClassificationModel saved = page.get(0);
        assertEquals("phone_" + RUN, saved.getCode());
        // The saved classification must report exactly the one tier code it was given.
        assertEquals(List.of(tier.getCode()), saved.getTiers().stream().map(TierModel::getCode).collect(Collectors.toList()));
        // The tier is now used by a classification, so deleting it must throw.
        assertThrows(BigMetaException.class, () -> tierManager.delete(tier.getCode(), TENANT));
    }

    @Test
    void createsRenamesAndRemovesRelationType() {
        // A relation type from Table to Column with no attributes, marked editable.
        MetaTypeModel relation = MetaTypeModel.builder().erType(ErTypeEnum.RELATIONSHIP.getCode())
                .typeCode("owns_" + RUN).typeName("owns " + RUN).srcTypeCode("Table").dstTypeCode("Column")
                .attributes(new ArrayList<>()).editable(true).tenantId(TENANT).build();
        MetaTypeModel created = relationManager.createRelation(relation);

        UpdateMetaTypeModel update = new UpdateMetaTypeModel();
        // The update targets the created row by id, keeps the code and endpoints, and changes only
        // the name.
        update.setId(created.getId());
        update.setCode("owns_" + RUN);
        update.setName("holds " + RUN);
        update.setSrcTypeCode("Table");
        update.setDstTypeCode("Column");
        update.setTenantId(TENANT);
        relationManager.updateRelation(update);
        MetaTypeModel query = MetaTypeModel.builder().typeCode("owns_" + RUN).tenantId(TENANT)
                .erType(ErTypeEnum.RELATIONSHIP.getCode()).build();
        assertEquals("holds " + RUN, relationManager.queryRelationDetail(query).getTypeName());

        relationManager.deleteRelation("owns_" + RUN, TENANT);
        // Once deleted, the same update must fail, which shows the relation is gone.
        assertThrows(BigMetaException.class, () -> relationManager.updateRelation(update));
    }

    @Test
    void assetCountScheduleFeedsEntityTypeList() {
        // Calls the scheduled method directly instead of waiting for the scheduler.
        assetsScheduledTasks.scheduledQueryAssetsCount();
        // An empty keyword lists all entity types for the tenant. orElseThrow fails the test if no
        // Table type comes back.
        MetaTypeModel table = dataEntityManager.queryEntityList("", TENANT, 1L, 100L).getRecords().stream()
                .filter(type -> "Table".equals(type.getTypeCode())).findFirst().orElseThrow();
        long saved = jdbcTemplate.queryForObject("select count(1) from bigmeta_entity_table where tenant_id = ?", Long.class, TENANT);
        // The listed Table count must be positive and at most the tenant's row count in
        // bigmeta_entity_table.
        assertTrue(saved > 0 && table.getCountDataAssets() > 0 && table.getCountDataAssets() <= saved);
    }

    private Long directory(DirectoryTypeEnum type, Long parent, String name) {
        DirectoryModel model = new DirectoryModel();
        model.setType(type);
        // The parent id goes into the id field; the root passes null.
        model.setId(parent);
        model.setName(name);
        model.setHasChildren(false);
        model.setTenantId(TENANT);
        classificationDirectoryManager.createDirectory(model);
        // The id is found by a like search on the name, and an exact name match picks the
        // directory out of any partial hits.
        return classificationDirectoryManager.likeQueryDirectoryList(name, TENANT).stream()
                .filter(directory -> name.equals(directory.getName())).findFirst().orElseThrow().getId();
    }

    private static ClassificationModel classification(String code, Long directoryId, String tierCode) {
        ClassificationModel model = new ClassificationModel();
        model.setCode(code);
        model.setName(code);
        model.setDirectoryId(directoryId);
        // Each classification is created with exactly one tier code.
        model.setTierCodes(List.of(tierCode));
        model.setTenantId(TENANT);
        return model;
    }
}
