/*
 * Walks a Hive parse tree once and fills a SnoopContext with a quick summary. It records the
 * tables a statement writes, the tables it reads, its SqlType, and flags for CTEs, temporary
 * tables and lineage statements. WITH clause names are recorded when the clause is entered, so
 * only table sources entered afterwards are checked against them. Table names are lowercased
 * unless case sensitivity was requested, so CTE names and table names are folded the same way.
 * Later callbacks overwrite a SqlType that earlier callbacks set.
 */
package com.rallavex.bigmeta.parse.build.antlr.hive;

import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParser;
import com.rallavex.bigmeta.base.antlr.hive.gen.HiveParserBaseListener;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.apache.commons.collections4.CollectionUtils;

public class HiveAntlrNodeListener extends HiveParserBaseListener {
    /**
     * Owned by the caller; this listener only adds to it and sets flags, and the caller reads the
     * results after the walk.
     */
    private final SnoopContext snoopContext;
    private final boolean isCaseSensitive;
    /**
     * CTE names from the WITH clause, case-folded like table names. Stays null until a WITH clause
     * is entered. A later WITH clause adds its names to the list.
     */
    private List<String> withRefs;

    public HiveAntlrNodeListener(SnoopContext snoopContext, Boolean isCaseSensitive) {
        this.snoopContext = snoopContext;
        // Unboxes the Boolean, so a null argument throws NullPointerException here.
        this.isCaseSensitive = isCaseSensitive;
    }

    @Override
    public void enterWithClause(HiveParser.WithClauseContext ctx) {
        // cte table ref
        List<String> names = ctx.cteStatement().stream().map(x -> caseSensitive(x.identifier().getText()))
            .collect(Collectors.toList());
        // A null list means no WITH clause has been seen, and isScanTable treats that as having no
        // CTE names.
        if (Objects.isNull(this.withRefs)) {
            this.withRefs = new ArrayList<>();
        }
        this.withRefs.addAll(names);
        snoopContext.setHasWithCte(true);
    }

    @Override
    public void enterRegularBody(HiveParser.RegularBodyContext ctx) {
        // Only a body that holds a select statement marks the SQL as lineage; insert targets are
        // recorded separately in enterInsertClause.
        if (Objects.nonNull(ctx.selectStatement())) {
            // not multiple from body
            snoopContext.setLineageSql(true);
        }
    }

    @Override
    public void enterInsertClause(HiveParser.InsertClauseContext ctx) {
        // The target table can sit directly under tableOrPartition or be nested under destination.
        // If neither holds a table name, nothing is recorded and the SqlType stays unchanged.
        MultiplePartName name = null;
        // insert into table ...
        if (Objects.nonNull(ctx.tableOrPartition()) && Objects.nonNull(ctx.tableOrPartition().tableName())) {
            name = visitTableName(ctx.tableOrPartition().tableName());
        } else if (Objects.nonNull(ctx.destination()) && Objects.nonNull(ctx.destination().tableOrPartition())
            && Objects.nonNull(ctx.destination().tableOrPartition().tableName())) {
            name = visitTableName(ctx.destination().tableOrPartition().tableName());
        }
        if (Objects.nonNull(name)) {
            // Each insert clause appends one output, so a statement with several insert clauses
            // yields several output names.
            snoopContext.setSqlType(SqlType.INSERT_INTO);
            snoopContext.getOutputNames().add(name);
        }
    }

    @Override
    public void enterCreateTableStatement(HiveParser.CreateTableStatementContext ctx) {
        // Only the first tableName child is taken as the output.
        if (CollectionUtils.isNotEmpty(ctx.tableName())) {
            MultiplePartName name = visitTableName(ctx.tableName(0));
            snoopContext.getOutputNames().add(name);
        }
        if (Objects.nonNull(ctx.KW_TEMPORARY())) {
            snoopContext.setTemp(true);
        }
        // With a select body the statement is CTAS and counts as lineage; without one it is a
        // plain CREATE_TABLE and the lineage flag is left alone.
        if (Objects.nonNull(ctx.selectStatementWithCTE())) {
            snoopContext.setLineageSql(true);
            snoopContext.setSqlType(SqlType.CREATE_TABLE_AS_SELECT);
        } else {
            snoopContext.setSqlType(SqlType.CREATE_TABLE);
        }
    }

    @Override
    public void enterCreateViewStatement(HiveParser.CreateViewStatementContext ctx) {
        if (Objects.nonNull(ctx.tableName())) {
            MultiplePartName name = visitTableName(ctx.tableName());
            snoopContext.getOutputNames().add(name);
        }
        snoopContext.setLineageSql(true);
        snoopContext.setSqlType(SqlType.CREATE_VIEW_AS_SELECT);
    }

    @Override
    public void enterCreateMaterializedViewStatement(HiveParser.CreateMaterializedViewStatementContext ctx) {
        if (Objects.nonNull(ctx.tableName())) {
            MultiplePartName name = visitTableName(ctx.tableName());
            snoopContext.getOutputNames().add(name);
        }
        snoopContext.setLineageSql(true);
        snoopContext.setSqlType(SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT);
    }

    @Override
    public void exitSingleFromStatement(HiveParser.SingleFromStatementContext ctx) {
        if (Objects.nonNull(ctx.fromClause())) {
            // select xx from (select) temp; select xx from table;
            snoopContext.setLineageSql(true);
        }
        // Runs on exit, after the enter callbacks of the children, so it overrides any SqlType
        // they set, such as INSERT_INTO.
        snoopContext.setSqlType(SqlType.MULTIPLE_INSERT_INTO);
    }

    @Override
    public void enterTableSource(HiveParser.TableSourceContext ctx) {
        if (Objects.nonNull(ctx.tableName())) {
            MultiplePartName name = visitTableName(ctx.tableName());
            // CTE references are filtered out here, so only real tables become inputs.
            if (isScanTable(name)) {
                snoopContext.getInputNames().add(name);
            }
        }
    }

    /**
     * Splits the folded full text of the name, for example "db.tbl", into its parts.
     */
    private MultiplePartName visitTableName(HiveParser.TableNameContext ctx) {
        return MultiplePartName.splitFrom(getPosition(ctx, true), caseSensitive(ctx.getText()));
    }

    private NodePosition getPosition(ParserRuleContext ctx, boolean needFillText) {
        return null;
    }

    private String caseSensitive(String text) {
        if (this.isCaseSensitive) {
            return text;
        }
        return text.toLowerCase();
    }

    /**
     * Qualified names always count as tables. A single-part name counts unless it matches a folded
     * CTE name. For example, with WITH t AS (...) ... FROM t JOIN db.t, "t" is skipped while
     * "db.t" is added. In case-sensitive mode, a CTE named T does not match a reference to t, so t
     * counts as an input.
     */
    private boolean isScanTable(MultiplePartName name) {
        if (name.size() > 1) {
            // db.tbl
            return true;
        }
        return Objects.isNull(withRefs) || !withRefs.contains(name.getLastPart());
    }

    public SnoopContext getSnoopContext() {
        return snoopContext;
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    /**
     * Returns the live list, which is null when no WITH clause was entered.
     */
    public List<String> getWithRefs() {
        return withRefs;
    }
}
