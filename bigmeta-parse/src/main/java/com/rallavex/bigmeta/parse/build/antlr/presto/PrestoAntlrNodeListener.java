package com.rallavex.bigmeta.parse.build.antlr.presto;

import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoBaseListener;
import com.rallavex.bigmeta.base.antlr.presto.gen.PrestoParser;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.util.InternalSqlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * presto rule 监听器: 用于 snoop sql 信息
 *
 */
public class PrestoAntlrNodeListener extends PrestoBaseListener {
    private final SnoopContext snoopContext;
    private final boolean isCaseSensitive;

    /**
     * Names from every WITH clause entered so far, normalized like table names so that contains()
     * can match them. The field is null until a WITH is entered, and each WITH adds its names to
     * the list rather than replacing it.
     */
    private List<String> withRefs;

    /**
     * isCaseSensitive must not be null, because it is unboxed into the primitive field.
     */
    public PrestoAntlrNodeListener(SnoopContext snoopContext, Boolean isCaseSensitive) {
        this.snoopContext = snoopContext;
        this.isCaseSensitive = isCaseSensitive;
    }

    @Override
    public void enterWith(PrestoParser.WithContext ctx) {
        // The name is lowercased before it is unquoted, in the same order as visitQualifiedName,
        // so that a CTE name and a reference to it compare equal.
        List<String> names = ctx.namedQuery().stream()
                .map(x -> InternalSqlUtils.unDoubleQuoteIfNeed(caseSensitive(x.name.getText())))
                .collect(Collectors.toList());
        if (withRefs == null) {
            withRefs = new ArrayList<>();
        }
        withRefs.addAll(names);
        snoopContext.setHasWithCte(true);
    }

    @Override
    public void enterQuerySpecification(PrestoParser.QuerySpecificationContext ctx) {
        snoopContext.setLineageSql(true);
    }

    @Override
    public void enterInsertInto(PrestoParser.InsertIntoContext ctx) {
        // Each target-creating statement sets the SQL type and adds its target to outputNames.
        // When more than one of these runs, the last type set wins.
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        snoopContext.setSqlType(SqlType.INSERT_INTO);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterCreateTable(PrestoParser.CreateTableContext ctx) {
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        snoopContext.setSqlType(SqlType.CREATE_TABLE);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterCreateTableAsSelect(PrestoParser.CreateTableAsSelectContext ctx) {
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        snoopContext.setSqlType(SqlType.CREATE_TABLE_AS_SELECT);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterCreateView(PrestoParser.CreateViewContext ctx) {
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        snoopContext.setSqlType(SqlType.CREATE_VIEW_AS_SELECT);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterCreateMaterializedView(PrestoParser.CreateMaterializedViewContext ctx) {
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        snoopContext.setSqlType(SqlType.CREATE_MATERIALIZED_VIEW_AS_SELECT);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterTableName(PrestoParser.TableNameContext ctx) {
        // This fires for every table reference, including those inside subqueries and the source
        // part of an insert.
        MultiplePartName tableName = visitQualifiedName(ctx.qualifiedName());
        // 过滤掉 with cte临时表
        if (isScanTable(tableName)) {
            snoopContext.getInputNames().add(tableName);
        }
    }

    public MultiplePartName visitQualifiedName(PrestoParser.QualifiedNameContext ctx) {
        return MultiplePartName.splitFrom(getPosition(ctx, true),
                InternalSqlUtils.unDoubleQuoteIfNeed(caseSensitive(ctx.getText())));
    }

    private NodePosition getPosition(ParserRuleContext ctx, boolean needFillText) {
        return null;
    }

    /**
     * When matching is not case sensitive, names are lowercased with String.toLowerCase(), which
     * uses the default locale.
     */
    private String caseSensitive(String text) {
        if (isCaseSensitive) {
            return text;
        }
        return text.toLowerCase();
    }

    /**
     * A multi-part name such as db.t always counts as an input table. A single-part name is
     * skipped only when it matches a name from any WITH entered. For example, with "WITH t AS (...)",
     * a reference to t is skipped, but a reference to x.t is kept.
     */
    private boolean isScanTable(MultiplePartName tableName) {
        if (tableName.size() > 1) {
            return true;
        }
        return Objects.isNull(withRefs) || !withRefs.contains(tableName.getLastPart());
    }
}
