/*
 * Checks three mining paths against freshly collected test tables: spreading a classification tag
 * down column lineage, re-spreading after a column version change, and the periodic sample scan.
 * Each test builds entities through the shared data fixture and stubs
 * pipelineService.immediateIngestion, so any resample is only recorded and can be verified. It
 * then drives one handler or scheduler and checks the resulting tags, the ingestion call and, for
 * propagation, the stored propagation record. Classification configs added by a test are removed
 * after it by removeConfigs.
 */
package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.graphservice.model.VersionChangeModel;
import com.rallavex.bigmeta.lake.metaversion.utils.JsonDiffUtil;
import com.rallavex.bigmeta.mining.arrange.impl.PropagationHandler;
import com.rallavex.bigmeta.mining.arrange.impl.VersionChangeHandler;
import com.rallavex.bigmeta.mining.arrange.scheduler.PeriodSampleScheduler;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.ManualClassifyManager;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleDefinition;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.alibaba.fastjson.JSON;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.verify;

/**
 * A classification's tag propagates down the column lineage (ColumnDirectColumn edges in the
 * graph stand-in) through the label_propagation chain, by the classification's down rule on the
 * caliber function; a version change message of a column re-propagates its parents' tags; the
 * daily sample scan resamples columns whose tags are stale.
 */
class TagPropagationTest extends MiningJobTest {

    /**
     * Current epoch millis in base 36, a short suffix that keeps guids and codes unique per run,
     * so entities left by earlier runs in the same database are not reused; for example, 1295
     * would give "zz".
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    @Resource
    PropagationHandler propagationHandler;
    @Resource
    VersionChangeHandler versionChangeHandler;
    @Resource
    ManualClassifyManager manualClassifyManager;
    @Resource
    PeriodSampleScheduler periodSampleScheduler;
    @Resource
    JdbcTemplate jdbcTemplate;

    /**
     * Runs after each test, so a config from one test cannot take part in another's propagation.
     */
    @AfterEach
    void removeConfigs() {
        data.removeTestConfigs();
    }

    @Test
    void propagatesTagDownColumnLineageByRule() {
        // Guids are built as this prefix plus table and column names, so every column guid in this
        // test shares the run-specific database.
        String db = "database.pg_" + RUN + ".sales.public.";
        String amount = db + "orders.amount";
        String total = db + "order_sum.total";
        String average = db + "order_sum.average";
        String code = MiningTestData.CODE_PREFIX + "amount_" + RUN;
        // Each column spec is name:type; a third field, as in the next call, gives the caliber
        // function that the down rule tests.
        data.collect(db + "orders", List.of("amount:decimal(10,2)"));
        // The trailing arguments add lineage edges written as source>target, so amount feeds both
        // total and average.
        data.collect(db + "order_sum", List.of("total:decimal(18,2):sum", "average:decimal(18,2):avg"),
                amount + ">" + total, amount + ">" + average);
        data.configure(config(code));
        // Ingestion is stubbed to do nothing, so the verify below only proves the chain asked for
        // a resample.
        doNothing().when(pipelineService).immediateIngestion(anyString(), any(), anyLong(), anyLong());

        // The task says amount is already classified with code at its current version, which is
        // the starting point for propagation.
        CommonTaskModel task = new CommonTaskModel();
        task.setTaskId("mining-test-" + RUN);
        task.setTenantId(MiningTestData.TENANT);
        task.setColumnGuid(amount);
        task.setColumnVersion(data.column(amount).getVersion());
        task.setClassifyResult(List.of(code));
        // The handler takes a batch of JSON messages, so the task is serialized with fastjson and
        // sent as a one-element list.
        propagationHandler.handler(List.of(JSON.toJSONString(task)), true);

        // total has caliber sum, which meets ONLY_CONTAINS "sum", so it gets the tag; average has
        // avg, fails the rule, and stays untagged.
        assertEquals(Set.of(code), data.tags(total));
        assertTrue(data.tags(average).isEmpty());
        // the column whose caliber fails the rule is unknown, so the chain resamples
        verify(pipelineService).immediateIngestion(amount, GuidUtils.DbEntityTypeEnum.COLUMN, MiningTestData.TENANT,
                data.column(amount).getVersion());
        // Exactly one successful propagation record must start at amount, the column the task
        // named.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from bigmeta_propagation_record where start_guid = ?"
                + " and status = true", Integer.class, amount));
    }

    @Test
    void versionChangeRePropagatesParentTags() {
        String db = "database.pg_" + RUN + "v.sales.public.";
        String amount = db + "orders.amount";
        String total = db + "order_sum.total";
        String code = MiningTestData.CODE_PREFIX + "revised_" + RUN;
        data.collect(db + "orders", List.of("amount:decimal(10,2)"));
        data.collect(db + "order_sum", List.of("total:decimal(18,2):sum"), amount + ">" + total);
        // The config's classification rule matches no collected column, so amount gets its tag
        // only through the manual revision below.
        data.configure(config(code));
        manualClassifyManager.reviseClassification(amount, MiningTestData.TENANT, code);
        doNothing().when(pipelineService).immediateIngestion(anyString(), any(), anyLong(), anyLong());

        VersionChangeModel change = new VersionChangeModel();
        change.setGuid(total);
        change.setTypeCode("Column");
        change.setTenantId(MiningTestData.TENANT);
        change.setVersion(data.column(total).getVersion());
        // The diff goes from name sum_total with caliber avg to name total with caliber sum, so
        // after the change total's caliber meets the down rule.
        change.setMetaVersionDiffModel(JsonDiffUtil.diff("{\"name\":\"sum_total\",\"caliberFunction\":\"avg\"}",
                "{\"name\":\"total\",\"caliberFunction\":\"sum\"}", true));
        versionChangeHandler.handler(List.of(JsonObjectUtil.toString(change)), true);

        // The parent keeps its revised tag, and the child total inherits it through the edge
        // amount>total.
        assertEquals(Set.of(code), data.tags(amount));
        assertEquals(Set.of(code), data.tags(total));
        // the renamed column has no sample of this version, so it is resampled
        verify(pipelineService).immediateIngestion(total, GuidUtils.DbEntityTypeEnum.COLUMN, MiningTestData.TENANT,
                change.getVersion());
    }

    @Test
    void periodSampleResamplesColumnsWithStaleTags() {
        String table = "database.pg_" + RUN + "p.crm.public.customer";
        String phone = table + ".phone";
        data.collect(table, List.of("phone:varchar"));
        manualClassifyManager.reviseClassification(phone, MiningTestData.TENANT, MiningTestData.CODE_PREFIX + "phone_" + RUN);
        // Moves phone's tag time three days back, so the scan treats its tag as stale.
        jdbcTemplate.update("update bigmeta_entity_tags set tag_time = ? where guid = ?", LocalDateTime.now().minusDays(3), phone);
        doNothing().when(pipelineService).immediateIngestion(anyString(), any(), anyLong(), anyLong());

        periodSampleScheduler.periodScheduler();

        verify(pipelineService).immediateIngestion(phone, GuidUtils.DbEntityTypeEnum.COLUMN, MiningTestData.TENANT,
                data.column(phone).getVersion());
    }

    /**
     * A classification that no sampled column hits and that propagates down to columns whose
     * caliber function is only "sum", as the config page builds it.
     */
    private static DataClassificationModel config(String code) {
        // The condition is met only when a column's caliberFunction contains nothing but sum; this
        // is why total passes and average fails.
        RuleDefinition.Condition condition = new RuleDefinition.Condition();
        condition.setKey("caliberFunction");
        condition.setRelationalType("ONLY_CONTAINS");
        condition.setValue("sum");
        RuleDefinition.Expression expression = new RuleDefinition.Expression();
        expression.setLogicalType("OR");
        expression.setRelationalNodeList(List.of(condition));
        RuleDefinition rule = new RuleDefinition();
        rule.setRuleName(code + "DOWNpropagation_rule");
        rule.setEnable(true);
        rule.setType("default");
        rule.setExpression(expression);
        PropagationRuleSet propagationRuleSet = new PropagationRuleSet();
        propagationRuleSet.setDownRuleList(List.of(rule));

        DataClassificationModel model = new DataClassificationModel();
        model.setCode(code);
        model.setClassificationLogicType(LogicType.OR);
        // The classification rule compares the column name with the code itself, and no collected
        // column has that name, so no column is tagged by sampling.
        model.setClassificationRuleSet(RuleSet.of(List.of(Rule.ofNoFunction(RuleEntityType.COLUMN, "name",
                OperatorType.EQUALS, List.of(code))), LogicType.OR));
        model.setPropagationRuleSet(propagationRuleSet);
        // Sets the depth of the config to 1; each lineage in these tests has only one edge below
        // the start column.
        model.setDepth(1);
        return model;
    }
}
