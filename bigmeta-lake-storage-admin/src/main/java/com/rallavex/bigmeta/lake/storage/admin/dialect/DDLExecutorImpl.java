/*
 * Turns Table and Column models into statements through two DDLGenerator instances, one for
 * entities and one for relationships, and runs them through a single AlephSessionTemplate. After a
 * create or alter statement is accepted, the code polls a describe statement until the change is
 * visible, retrying with a short sleep and giving up with a DialectExecutionException. Creates
 * first reject names that equal a NebulaKeywordEnum value. Drops run once and fall back to a
 * describe probe to decide whether a failed drop still counts as done. No state is kept between
 * calls apart from the injected session and the two generators.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect;

import com.rallavex.aleph.core.exception.AlephExecutionException;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.biz.enums.NebulaKeywordEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.util.ThreadUtils;
import com.rallavex.bigmeta.lake.storage.admin.dialect.nebula.Nebula;
import com.rallavex.bigmeta.lake.storage.admin.exception.DialectExecutionException;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DDLExecutorImpl implements com.rallavex.bigmeta.lake.storage.admin.dialect.DDLExecutor {

    /**
     * Shared by every statement this class runs, including the describe probes used to confirm
     * that a change took effect.
     */
    final AlephSessionTemplate sessionTemplate;

    /**
     * Each instance gets its own generators; create, alter and drop for entities go through this
     * one and relationships through the next.
     */
    final DDLGenerator entityGenerator = new Nebula.V();
    final DDLGenerator relationshipGenerator = new Nebula.E();

    final static Logger LOG = LoggerFactory.getLogger(DDLExecutorImpl.class);

    public DDLExecutorImpl(AlephSessionTemplate sessionTemplate) {
        this.sessionTemplate = sessionTemplate;
    }

    /**
     * Describe statements serve as existence probes: the probe counts as a success when execute
     * returns true for the name with one of these prefixes.
     */
    final static String DESC_TAG_PREFIX = "desc tag ";
    final static String DESC_EDGE_PREFIX = "desc edge ";

    /**
     * With the loop shape used below (check i > RETRY_COUNT before i++), a change that never shows
     * up is polled 7 times with 6 sleeps, roughly 60 ms in total, before the call throws.
     */
    final static int RETRY_COUNT = 5;
    final static int RETRY_DELAY_MILLIS = 10;

    @Override
    public void createEntity(Table entity) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(entity, "Create entity must not be null");
        Objects.requireNonNull(entity.name(), "Create entity#name must not be null");
        // The name is upper-cased before it is compared with each keyword's toString, so "match"
        // and "Match" are both rejected if "MATCH" is a value; the error is raised before any
        // statement is sent.
        for (NebulaKeywordEnum value : NebulaKeywordEnum.values()) {
            if (value.toString().equals(entity.name().toUpperCase())) {
                LOG.error("Entity code is a keyword, unable to create a table, code = {}", entity.name());
                throw new BigMetaException(BizErrorCode.ENTITY_CODE_IS_KEYWORD);
            }
        }

        String stmt = entityGenerator.genCreateTable(entity);
        if (LOG.isInfoEnabled()) {
            LOG.info("Create entity:{} \nusing ddl:{}", entity, stmt);
        }
        // A false result from execute means the statement itself was refused; the thrown message
        // carries the full statement for diagnosis.
        if (!sessionTemplate.execute(stmt)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "CreateEntity error, using:" + stmt);
        }
        String describeStmt = DESC_TAG_PREFIX + entity.name();
        int i = 0;
        // The create may be accepted before the new object can be described, so this polls until
        // describe succeeds. Trace: failures at i = 0 through 5 log, increment and sleep, and a
        // failure seen with i = 6 throws.
        while (!sessionTemplate.execute(describeStmt)) {
            if (i > RETRY_COUNT) {
                throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "CreateEntity error, " +
                        "Please check nebula storage server heartbeat whether alive.");
            }
            LOG.warn("Entity:{} has not been created, retry:{} delay "+RETRY_DELAY_MILLIS+"ms", entity, i++);
            ThreadUtils.sleep(RETRY_DELAY_MILLIS);
        }
    }

    @Override
    public void createRelationship(Table relationship) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(relationship, "Create relationship must not be null");
        Objects.requireNonNull(relationship.name(), "Create relationship#name must not be null");

        // Same keyword rule as createEntity, but this path throws without writing an error log
        // first.
        for (NebulaKeywordEnum value : NebulaKeywordEnum.values()) {
            if (value.toString().equals(relationship.name().toUpperCase())) {
                throw new BigMetaException(BizErrorCode.ENTITY_CODE_IS_KEYWORD);
            }
        }

        String stmt = relationshipGenerator.genCreateTable(relationship);
        if (LOG.isInfoEnabled()) {
            LOG.info("Create relationship:{} \nusing ddl:{}", relationship, stmt);
        }
        if (!sessionTemplate.execute(stmt)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "createRelationship error, using:" + stmt);
        }
        String describeStmt = DESC_EDGE_PREFIX + relationship.name();
        int i = 0;
        // Same polling as createEntity, probing with the edge describe prefix instead of the tag
        // prefix.
        while (!sessionTemplate.execute(describeStmt)) {
            if (i > RETRY_COUNT) {
                throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "CreateRelationship error, " +
                        "Please check nebula storage server heartbeat whether alive.");
            }
            LOG.warn("Relationship:{} has not been created, retry:{} delay "+RETRY_DELAY_MILLIS+"ms", relationship, i++);
            ThreadUtils.sleep(RETRY_DELAY_MILLIS);
        }
    }

    @Override
    public void alterEntity(Table entity, Column[] add, Column[] drop) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(entity, "Alter entity must not be null");
        Objects.requireNonNull(entity.name(), "Alter entity#name must not be null");

        // The add and drop arrays are passed on as given; the stream steps below need both to be
        // non-null, while empty arrays are fine.
        String stmt = entityGenerator.genAlterTable(entity, add, drop);
        if (LOG.isInfoEnabled()) {
            LOG.info("Alter entity:{}, add column:{}, drop column:{} \nusing ddl:{}", entity, add, drop, stmt);
        }
        if (!sessionTemplate.execute(stmt)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "alterEntity error, using:" + stmt);
        }
        String describeStmt = DESC_TAG_PREFIX + entity.name();
        // Names are collected into sets so that the visibility check compares by column name only,
        // ignoring type and comment.
        Set<String> addColumnNames = Arrays.stream(add).map(Column::name).collect(Collectors.toSet());
        Set<String> dropColumnNames = Arrays.stream(drop).map(Column::name).collect(Collectors.toSet());

        int i = 0;
        // "Field" is the column name nebula uses in desc output.
        while (true) {
            // Each poll re-reads the describe output and gathers the "Field" value of every row
            // into a set of the current column names.
            Set<Object> fieldNames = sessionTemplate.selectMaps(describeStmt).stream()
                    .map(it -> it.get("Field")).collect(Collectors.toSet());

            // The change counts as visible only when every added name is present and no dropped
            // name remains. For example, with add {a} and drop {b}, fields {id, a} end the loop,
            // but {id, a, b} keep polling.
            if (fieldNames.containsAll(addColumnNames) && fieldNames.stream().noneMatch(dropColumnNames::contains)) {
                break;
            }
            // Same budget as the create loops: seven checks in total, the last made with i = 6.
            if (i > RETRY_COUNT) {
                throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "AlterEntity error, " +
                        "Please check nebula storage server heartbeat whether alive.");
            }
            LOG.warn("Entity:{}, Add:{}, Drop:{} has not been altered, retry:{} delay "+RETRY_DELAY_MILLIS+"ms", entity, add, drop, i++);
            ThreadUtils.sleep(RETRY_DELAY_MILLIS);
        }
    }

    @Override
    public void alterRelationship(Table relationship, Column[] add, Column[] drop) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(relationship, "Alter relationship must not be null");
        Objects.requireNonNull(relationship.name(), "Alter relationship#name must not be null");

        // Mirrors alterEntity, but renders with the relationship generator and later probes with
        // the edge describe prefix.
        String stmt = relationshipGenerator.genAlterTable(relationship, add, drop);
        if (LOG.isInfoEnabled()) {
            LOG.info("Alter relationship:{}, add column:{}, drop column:{} \nusing ddl:{}", relationship, add, drop, stmt);
        }
        if (!sessionTemplate.execute(stmt)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "AlterRelationship error, using:" + stmt);
        }
        String describeStmt = DESC_EDGE_PREFIX + relationship.name();
        Set<String> addColumnNames = Arrays.stream(add).map(Column::name).collect(Collectors.toSet());
        Set<String> dropColumnNames = Arrays.stream(drop).map(Column::name).collect(Collectors.toSet());

        int i = 0;
        // "Field" is the column name nebula uses in desc output.
        while (true) {
            Set<Object> fieldNames = sessionTemplate.selectMaps(describeStmt).stream()
                    .map(it -> it.get("Field")).collect(Collectors.toSet());
            // Same completion rule as alterEntity: all added names are present and none of the
            // dropped names remain.
            if (fieldNames.containsAll(addColumnNames) && fieldNames.stream().noneMatch(dropColumnNames::contains)) {
                break;
            }
            if (i > RETRY_COUNT) {
                throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "AlterRelationship error, " +
                        "Please check nebula storage server heartbeat whether alive.");
            }
            LOG.warn("Relationship:{}, add:{}, drop:{} has not been altered, retry:{} delay "+RETRY_DELAY_MILLIS+"ms", relationship, add, drop, i++);
            ThreadUtils.sleep(RETRY_DELAY_MILLIS);
        }
    }

    @Override
    public void dropEntity(String entity) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(entity, "Drop entity must not be null");
        // The drop statement is rendered from the bare name; no keyword check runs here, unlike
        // the create methods.
        String stmt =  entityGenerator.genDropTable(entity);
        if (LOG.isInfoEnabled()) {
            LOG.info("Dropping entity:{} \nusing ddl:{}", entity, stmt);
        }
        // A false result counts as failure while the tag can still be described; a tag that is
        // already gone counts as dropped. Nothing polls for the drop to take effect.
        if (!sessionTemplate.execute(stmt) && sessionTemplate.execute(DESC_TAG_PREFIX + entity)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "dropEntity error, using:" + stmt);
        }
    }

    @Override
    public void dropRelationship(String relationship) throws AlephExecutionException, DialectExecutionException {
        Objects.requireNonNull(relationship, "Drop relationship must not be null");
        // Rendered with the relationship generator; failure is decided by the probe below, as in
        // dropEntity.
        String stmt =  relationshipGenerator.genDropTable(relationship);
        if (LOG.isInfoEnabled()) {
            LOG.info("Dropping relationship:{} \nusing ddl:{}", relationship, stmt);
        }
        // As with dropEntity, a false result counts as failure while the edge still exists.
        if (!sessionTemplate.execute(stmt) && sessionTemplate.execute(DESC_EDGE_PREFIX + relationship)) {
            throw new DialectExecutionException(LakeErrorCode.DIALECT_EXECUTION_FAIL, "dropRelationship error, using:" + stmt);
        }
    }
}
