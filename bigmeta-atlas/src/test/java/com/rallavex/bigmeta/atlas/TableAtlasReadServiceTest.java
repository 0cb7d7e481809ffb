/*
 * Saves three tables and two direct edges in one ingestion message, then checks three traversals
 * and a detail read against them. Everything runs in one method because each read depends on the
 * save made just before it.
 */
package com.rallavex.bigmeta.atlas;

import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Table lineage saved through the ingestion workflow, read back through the atlas read model: a
 * temporary table (name tmp_*) between two tables is pierced, and table details come from the
 * stored rows.
 */
@SpringBootTest
class TableAtlasReadServiceTest {

    /**
     * The same tenant goes into the message, the saving context and every read; a read under
     * another tenant would not see these rows.
     */
    private static final long TENANT = 12345L;

    /**
     * The base-36 time suffix keeps each run's guids apart from rows left by earlier runs.
     */
    private static final String SCHEMA = "database.atlas_" + Long.toString(System.currentTimeMillis(), 36) + ".dw.public";

    @Resource
    IngestionSavingService ingestionSavingService;

    @Resource
    TableAtlasReadService tableAtlasReadService;

    @Test
    void piercesTemporaryTablesAndReadsDetails() {
        String src = SCHEMA + ".ods_orders";
        String tmp = SCHEMA + ".tmp_orders";
        String dst = SCHEMA + ".dws_orders";
        // Five entries in one array: the three tables first, then the edges src to tmp and tmp to
        // dst.
        String content = "[" + table(src) + "," + table(tmp) + "," + table(dst) + ","
                + edge(src, tmp) + "," + edge(tmp, dst) + "]";
        // The message is built as text and mapped onto MetaSavingDTO, with the tenant also inside
        // it.
        MetaSavingDTO metaSavingDTO = JsonObjectUtil.toObject("{\"uuid\":\"atlas-test\",\"tenantId\":" + TENANT
                + ",\"content\":" + content + "}", MetaSavingDTO.class);
        MetaSavingContext metaSavingContext = new MetaSavingContext();
        metaSavingContext.setTenantId(TENANT);
        metaSavingContext.setMetaSavingDTO(metaSavingDTO);
        // The save must finish before the reads below, which expect its rows.
        ingestionSavingService.saveMetaWorkflow(metaSavingContext);

        // Without piercing, src reaches only its direct target, the temporary table.
        assertEquals(Map.of(src, Set.of(tmp)),
                tableAtlasReadService.traverseDirectTableRelation(TENANT, List.of(src), DirectionEnum.OUTPUT));
        // With piercing, tmp_orders is skipped and its own target dws_orders takes its place.
        assertEquals(Map.of(src, Set.of(dst)),
                tableAtlasReadService.traverseDirectTableRelationPierceTemp(TENANT, List.of(src), DirectionEnum.OUTPUT));
        // The input direction pierces the same way: dws_orders' input tmp_orders gives way to
        // ods_orders.
        assertEquals(Map.of(dst, Set.of(src)),
                tableAtlasReadService.traverseDirectTableRelationPierceTemp(TENANT, List.of(dst), DirectionEnum.INPUT));

        // Details can still be read for the temporary table itself, even though the traversals
        // skip it.
        TableAtlasDTO detail = tableAtlasReadService.detailAll(TENANT, List.of(tmp)).get(tmp);
        assertEquals("tmp_orders", detail.getName());
        assertEquals(SCHEMA, detail.getDatabaseSchemaGuid());
    }

    /**
     * Builds a Table entity with isCompleteData false; the name is the text after the last dot, so
     * "...dw.public.tmp_orders" gives "tmp_orders".
     */
    private static String table(String guid) {
        String name = guid.substring(guid.lastIndexOf('.') + 1);
        return "{\"typeCode\":\"Table\",\"erType\":0,\"isCompleteData\":false,\"operateType\":\"update\",\"data\":{\"guid\":\""
                + guid + "\",\"name\":\"" + name + "\",\"type\":\"TABLE\",\"databaseSchemaGuid\":\"" + SCHEMA + "\"}}";
    }

    /**
     * Builds a TableDirectTable edge; erType 1 marks a relation, where table() uses 0 for an
     * entity.
     */
    private static String edge(String src, String dst) {
        return "{\"typeCode\":\"TableDirectTable\",\"erType\":1,\"isCompleteData\":false,\"operateType\":\"update\",\"data\":{\"srcGuid\":\""
                + src + "\",\"dstGuid\":\"" + dst + "\"}}";
    }
}
