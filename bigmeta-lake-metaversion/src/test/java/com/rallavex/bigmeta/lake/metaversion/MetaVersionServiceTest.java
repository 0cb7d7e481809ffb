/*
 * Runs MetaVersionService against PostgreSQL in one test. It clears the tenant's rows so numbering
 * starts fresh, then submits three contents for one guid. It checks which submits created
 * versions, the statuses of the stored versions, and the diff between versions 1 and 2.
 */
package com.rallavex.bigmeta.lake.metaversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.lake.metaversion.service.MetaVersionService;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionDiffRequest;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.metalake.enums.MetaVersionStatusEnum;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;

import java.time.LocalDateTime;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Versions in PostgreSQL: a submit makes a new version only when the JSON content changed, and two
 * stored versions can be compared.
 */
@SpringBootTest(classes = MetaVersionTestApplication.class)
class MetaVersionServiceTest {

    /**
     * Tenant used only by this test, so its rows can be deleted without touching other data.
     */
    static final long TENANT = 9002L;

    @Resource
    MetaVersionService metaVersionService;
    @Resource
    JdbcTemplate jdbcTemplate;

    @Test
    void versionIsBumpedOnlyWhenContentChangesAndVersionsDiff() {
        // Deleting first makes the first submit get version 1 even after earlier runs.
        jdbcTemplate.update("delete from bigmeta_lake_metaversion where tenant_id = ?", TENANT);
        Guid guid = new Guid(new TenantId(TENANT), "TYPE#testVersioned");
        LocalDateTime time = LocalDateTime.now();

        MetaVersionModel first = submit(guid, "{\"a\":1,\"tags\":[\"x\",\"y\"]}", time);
        // Same keys and values with the key order, spacing and array order changed. The service
        // treats this as unchanged and returns the existing record.
        MetaVersionModel same = submit(guid, "{\"tags\":[\"y\",\"x\"], \"a\":1}", time.plusSeconds(1));
        // Changes a from 1 to 2 and adds b, so this submit creates version 2.
        MetaVersionModel second = submit(guid, "{\"a\":2,\"b\":true,\"tags\":[\"x\",\"y\"]}", time.plusSeconds(2));

        assertEquals(1L, first.getVersion().getId());
        assertEquals(first.getId().getId(), same.getId().getId());
        assertEquals(2L, second.getVersion().getId());
        List<MetaVersionModel> all = metaVersionService.query(guid);
        // The repeat created no row, so there are just two versions: the older is OFFLINE and the
        // newest ONLINE.
        assertEquals(List.of(MetaVersionStatusEnum.OFFLINE.getType(), MetaVersionStatusEnum.ONLINE.getType()),
                all.stream().sorted((l, r) -> l.getVersion().getId().compareTo(r.getVersion().getId()))
                        .map(MetaVersionModel::getStatus).collect(Collectors.toList()));

        MetaVersionDiffModel diff = metaVersionService.diff(new MetaVersionDiffRequest(guid, new VersionId(1L), new VersionId(2L)));
        // From version 1 to 2, b is added, nothing is deleted, and a differs with source 1 and
        // target 2.
        assertEquals(1, diff.getAdd().size());
        assertTrue(diff.getDelete().isEmpty());
        assertEquals(1, diff.getDiffer().size());
        MetaVersionDiffModel.Differ changed = diff.getDiffer().values().iterator().next();
        assertEquals(1, changed.getSourceValue());
        assertEquals(2, changed.getTargetValue());
    }

    private MetaVersionModel submit(Guid guid, String content, LocalDateTime time) {
        // The time is passed in so each submit gets a distinct timestamp, one second apart.
        return metaVersionService.submit(new MetaVersionSubmitRequest(guid, content, time));
    }
}
