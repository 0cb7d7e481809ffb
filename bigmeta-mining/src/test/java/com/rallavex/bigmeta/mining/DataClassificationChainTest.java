/*
 * Runs the data_classification chain end to end inside the shared program context: the test
 * collects a table through MiningTestData, saves four configs that each tag a column by one means,
 * stores sampled values and hands their messages to ClassificationHandler. Results are then read
 * back as tags, classify records and the arrange task row through JdbcTemplate. A second test
 * collects a column but stores no samples and expects the chain to throw and record the failed
 * task status. The stub algorithm server and the jar directory are static, started once before all
 * tests and shared by them.
 */
package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.facade.spi.MetaAlgorithm;
import com.rallavex.bigmeta.mining.arrange.impl.ClassificationHandler;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmFactory;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedOperator;
import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedType;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleEntityType;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import com.rallavex.bigmeta.stubs.algorithm.AlgorithmServer;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A column's sampled values, announced on the sample data topic, run through the
 * data_classification chain against four configs: a rule on the column name, a regular
 * expression, a user jar and the REST algorithm service. A phone column hits all four, gets their
 * tags and a classify record; a remark column hits none and gets a record but no tag.
 */
class DataClassificationChainTest extends MiningJobTest {

    /**
     * The run key is the current millis in base 36 (1000 would give "rs"), so table guids and
     * config codes differ from those any earlier run left in the database.
     */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

    /**
     * MiningTestData.collect strips dot segments from this guid: the schema becomes
     * "database.pg_<run>.crm.public" and the database "database.pg_<run>.crm".
     */
    private static final String TABLE = "database.pg_" + RUN + ".crm.public.customer";

    private static final String PHONE = TABLE + ".phone";

    private static final String REMARK = TABLE + ".remark";

    /**
     * All four codes begin with CODE_PREFIX, which is what removeTestConfigs matches to delete
     * them.
     */
    private static final String RULE = MiningTestData.CODE_PREFIX + "rule_" + RUN;

    private static final String REGULAR = MiningTestData.CODE_PREFIX + "regular_" + RUN;

    private static final String JAR = MiningTestData.CODE_PREFIX + "jar_" + RUN;

    private static final String REST = MiningTestData.CODE_PREFIX + "rest_" + RUN;

    private static HttpServer algorithmServer;

    @TempDir
    static Path jarDir;

    @Resource
    ClassificationHandler classificationHandler;
    @Resource
    JdbcTemplate jdbcTemplate;

    @BeforeAll
    static void startAlgorithmService() throws Exception {
        // Port 0 lets the stub take any free port; the REST config reads the real one back from
        // getAddress.
        algorithmServer = AlgorithmServer.start(0);
        // The jar holds a META-INF entry named after MetaAlgorithm whose content is the
        // implementing class name, followed by that class's bytes copied from the test classpath.
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(jarDir.resolve("digits.jar")));
             InputStream cls = DigitsMetaAlgorithm.class.getResourceAsStream("DigitsMetaAlgorithm.class")) {
            jar.putNextEntry(new JarEntry("META-INF/" + MetaAlgorithm.class.getName()));
            jar.write(DigitsMetaAlgorithm.class.getName().getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry(DigitsMetaAlgorithm.class.getName().replace('.', '/') + ".class"));
            cls.transferTo(jar);
        }
    }

    @AfterAll
    static void stopAlgorithmService() {
        algorithmServer.stop(0);
    }

    @Test
    void classifiesSampledColumnsByRuleRegularJarAndRest() {
        // Removing configs first leaves only this run's four configs active, so tags from older
        // configs cannot be counted.
        data.removeTestConfigs();
        data.collect(TABLE, List.of("phone:varchar", "remark:varchar"));
        data.configure(config(RULE, RuleSet.of(List.of(Rule.ofNoFunction(RuleEntityType.COLUMN, "name",
                OperatorType.CONTAINS, List.of("phone"))), LogicType.OR), null, null));
        // Matches a 1, then a digit from 3 to 9, then nine digits, e.g. "13800000000" matches and
        // "vip" does not.
        data.configure(config(REGULAR, null, AlgorithmType.REGULAR, "1[3-9]\\d{9}"));
        data.configure(config(JAR, null, AlgorithmType.JAR, new JSONObject().fluentPut("baseDir", jarDir.toString())
                .fluentPut("jarFileName", "digits.jar").toJSONString()));
        // The stub is reached on the loopback address at the port it actually bound, under its
        // /algorithm path.
        data.configure(config(REST, null, AlgorithmType.REST, new JSONObject().fluentPut("code", "dict:13800000000,13912345678,15011112222")
                .fluentPut("path", "http://127.0.0.1:" + algorithmServer.getAddress().getPort() + "/algorithm").toJSONString()));
        try {
            // a message of the wrong form goes to the dead letters and the batch goes on
            classificationHandler.handler(List.of("{\"content\":{\"columnGuid\":7}}",
                    data.sample(PHONE, "13800000000", "13912345678", "15011112222"),
                    data.sample(REMARK, "call back", "vip", "13800000000")), false);

            // The phone column must carry every one of the four codes and the remark column none
            // of them.
            Set<String> codes = Set.of(RULE, REGULAR, JAR, REST);
            assertTrue(data.tags(PHONE).containsAll(codes));
            assertTrue(Collections.disjoint(data.tags(REMARK), codes));
            // Each column gets exactly one classify record, whether or not it matched any config.
            assertEquals(1, records(PHONE));
            assertEquals(1, records(REMARK));
            // queryForMap expects exactly one finished task row for the phone column; its result
            // text must name every code.
            Map<String, Object> finished = jdbcTemplate.queryForMap("select result from bigmeta_arrange_task where col_guid = ?"
                    + " and task_status = 'CLASSIFICATION_FINISH'", PHONE);
            for (String code : codes) {
                assertTrue(String.valueOf(finished.get("result")).contains(code));
            }
        } finally {
            data.removeTestConfigs();
        }
    }

    /**
     * A collected column without stored samples stops at loading them, and is not classified.
     */
    @Test
    void columnWithoutSampleFailsAtLoadingSample() {
        // A table of its own, so its column has no sample rows stored for it.
        String table = TABLE + "_unsampled";
        data.collect(table, List.of("email:varchar"));
        String email = table + ".email";
        String message = new JSONObject().fluentPut("uuid", "mining-test-" + RUN).fluentPut("tenantId", MiningTestData.TENANT)
                .fluentPut("content", new JSONObject().fluentPut("columnGuid", email)
                        .fluentPut("columnVersion", data.column(email).getVersion())).toJSONString();
        assertThrows(BigMetaException.class, () -> classificationHandler.handler(List.of(message), true));
        // The task rows, ordered by id, show the chain started and then stopped at loading
        // samples.
        assertEquals(List.of("INIT", "LOAD_SAMPLE_DATA_FAILED"), jdbcTemplate.queryForList(
                "select task_status from bigmeta_arrange_task where col_guid = ? order by id", String.class, email));
    }

    /**
     * Counts the classify records stored for one column guid.
     */
    private int records(String columnGuid) {
        return jdbcTemplate.queryForObject("select count(*) from bigmeta_column_classify_record where column_guid = ?",
                Integer.class, columnGuid);
    }

    /**
     * Each config joins its rule set and algorithm with OR; a rule set or algorithm may be null,
     * and only algorithm configs get a match condition.
     */
    private static DataClassificationModel config(String code, RuleSet ruleSet, AlgorithmType type, String algorithmConfig) {
        DataClassificationModel model = new DataClassificationModel();
        model.setCode(code);
        model.setClassificationLogicType(LogicType.OR);
        model.setClassificationRuleSet(ruleSet);
        if (type != null) {
            model.setAlgorithm(AlgorithmFactory.create(type, algorithmConfig));
            // An algorithm hits when its matching share of values exceeds 0.5: the phone samples
            // give 3 of 3, or 1.0, while the remark samples give 1 of 3, about 0.33, which is
            // below the threshold.
            model.setAlgorithmMatchedCondition(MatchedCondition.of(MatchedType.PERCENT, MatchedOperator.GREATER, 0.5));
        }
        return model;
    }
}
