/*
 * Walks a PostgreSQL parse tree as an ANTLR listener and fills a SnoopContext with a quick summary
 * of one statement. The summary holds its SqlType, the tables it writes (output names), the tables
 * it reads (input names), SET variables, SELECT aliases, and flags for lineage, temp objects and
 * WITH use. The walker calls the enter methods in pre-order, so outer nodes are seen before nested
 * ones and a later callback can overwrite the type an earlier one set. Table and CTE names are
 * unquoted and, unless case sensitivity is on, lower-cased before being stored or compared, so
 * names gathered in withRefs can be matched against table references.
 */
package com.rallavex.bigmeta.parse.build.antlr.postgresql;

import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParser;
import com.rallavex.bigmeta.base.antlr.postgresql.gen.PostgreSQLParserBaseListener;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.build.context.SnoopContext;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.rallavex.bigmeta.parse.util.InternalSqlUtils;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Postgresql Snoop Listener
 **/
public class PostgreSQLAntlrNodeListener extends PostgreSQLParserBaseListener {

    private final SnoopContext snoopContext;

    private final boolean isCaseSensitive;

    private final CommonTokenStream tokenStream;
    /**
     * Stays null until a WITH clause is entered. Each WITH clause adds its names to the list, so
     * names from an outer WITH are kept while an inner one is read.
     */
    private List<String> withRefs;

    /**
     * Installs fresh maps for SELECT aliases and SET variables in the shared context, replacing
     * any it held, so callbacks can put into them without null checks; the input and output name
     * lists are used as the context supplies them.
     */
    public PostgreSQLAntlrNodeListener(SnoopContext snoopContext, Boolean isCaseSensitive, CommonTokenStream tokenStream) {
        this.snoopContext = snoopContext;
        this.isCaseSensitive = isCaseSensitive;
        this.snoopContext.setSelectAs(new HashMap<>());
        this.snoopContext.setSetVariables(new HashMap<>());
        this.tokenStream = tokenStream;
    }

    @Override
    public void enterVariablesetstmt(PostgreSQLParser.VariablesetstmtContext ctx) {
        // If a type is already set, SET does not replace it.
        if (Objects.nonNull(snoopContext.getSqlType())) {
            return;
        }
        snoopContext.setSqlType(SqlType.SET);
    }

    @Override
    public void enterGeneric_set(PostgreSQLParser.Generic_setContext ctx) {
        // Variables are recorded only while the type is SET, which enterVariablesetstmt set on the
        // enclosing node. getText drops whitespace, so "SET search_path TO a, b" stores
        // search_path -> "a,b"; a repeated name keeps its last value.
        if (snoopContext.getSqlType() == SqlType.SET) {
            // get variable
            String varName = ctx.var_name().getText();
            String varValue = ctx.var_list().getText();
            snoopContext.getSetVariables().put(varName, varValue);
        }
    }

    @Override
    public void enterAnalyzestmt(PostgreSQLParser.AnalyzestmtContext ctx) {
        // As with SET, ANALYZE is recorded only when no type has been set yet.
        if (Objects.nonNull(snoopContext.getSqlType())) {
            return;
        }
        snoopContext.setSqlType(SqlType.ANALYZE);
    }

    @Override
    public void enterStmt(PostgreSQLParser.StmtContext ctx) {
        // postgres 中 dml 所有语句都属于 stmt
        if (Objects.nonNull(ctx.selectstmt())) {
            // Set without checking the current type, overwriting anything set earlier; callbacks
            // for nodes nested inside this stmt run afterward and can overwrite it in turn.
            snoopContext.setSqlType(SqlType.SELECT);
        }
    }

    @Override
    public void enterTarget_label(PostgreSQLParser.Target_labelContext ctx) {
        // Only targets with an explicit AS are recorded, and only in SELECT statements. The value
        // comes from the token stream over the expression's interval rather than ctx.getText, so
        // spacing is kept: "SELECT a + b AS total" maps total to "a + b". The alias key is not
        // case-folded, unlike table names.
        if (snoopContext.getSqlType() == SqlType.SELECT && Objects.nonNull(ctx.AS())) {
            snoopContext.getSelectAs().put(
                    MultiplePartName.splitFrom(ctx.collabel().getText()),
                    tokenStream.getText(ctx.a_expr().getSourceInterval())
            );
        }
    }

    @Override
    public void enterWith_clause(PostgreSQLParser.With_clauseContext ctx) {
        // CTE names are unquoted and case-folded the same way as table names so isScanTable can
        // compare them directly.
        List<String> names = ctx.cte_list().common_table_expr().stream()
                .map(x -> caseSensitive(InternalSqlUtils.unDoubleQuoteIfNeed(x.name().getText())))
                .collect(Collectors.toList());
        if (Objects.isNull(withRefs)) {
            withRefs = Lists.newArrayList();
        }
        withRefs.addAll(names);
        snoopContext.setHasWithCte(true);
    }

    @Override
    public void enterSelect_clause(PostgreSQLParser.Select_clauseContext ctx) {
        // Any SELECT clause, nested ones included, marks the statement as carrying lineage.
        snoopContext.setLineageSql(true);
    }

    @Override
    public void enterDeletestmt(PostgreSQLParser.DeletestmtContext ctx) {
        snoopContext.setSqlType(SqlType.DELETE);
        snoopContext.getOutputNames().add(visitQualified_name(ctx.relation_expr_opt_alias().relation_expr().qualified_name()));

    }

    @Override
    public void enterInsertstmt(PostgreSQLParser.InsertstmtContext ctx) {
        snoopContext.setSqlType(SqlType.INSERT_INTO);
        snoopContext.getOutputNames().add(visitQualified_name(ctx.insert_target().qualified_name()));
    }

    @Override
    public void enterDropstmt(PostgreSQLParser.DropstmtContext ctx) {
        snoopContext.setSqlType(SqlType.DROP);
        // Each name in the DROP list becomes an output, built part by part by visitAny_name.
        List<MultiplePartName> multiplePartNameList = ctx.any_name_list().any_name().stream()
                .map(this::visitAny_name)
                .collect(Collectors.toList());
        snoopContext.getOutputNames().addAll(multiplePartNameList);
    }

    @Override
    public void enterCreateasstmt(PostgreSQLParser.CreateasstmtContext ctx) {
        snoopContext.setLineageSql(true);
        snoopContext.setSqlType(SqlType.CREATE_TABLE_AS_SELECT);
        if (Objects.nonNull(ctx.opttemp())) {
            snoopContext.setTemp(true);
        }
        snoopContext.getOutputNames().add(visitQualified_name(ctx.create_as_target().qualified_name()));
    }

    @Override
    public void enterCreatestmt(PostgreSQLParser.CreatestmtContext ctx) {
        snoopContext.setSqlType(SqlType.CREATE_TABLE);
        if (Objects.nonNull(ctx.opttemp())) {
            snoopContext.setTemp(true);
        }
        // Every qualified_name child of the statement becomes an output, not only the first.
        ctx.qualified_name().forEach(x -> snoopContext.getOutputNames().add(visitQualified_name(x)));
    }

    @Override
    public void enterViewstmt(PostgreSQLParser.ViewstmtContext ctx) {
        snoopContext.setLineageSql(true);
        if (Objects.nonNull(ctx.opttemp())) {
            snoopContext.setTemp(true);
        }
        snoopContext.setSqlType(SqlType.CREATE_VIEW_AS_SELECT);
        snoopContext.getOutputNames().add(visitQualified_name(ctx.qualified_name()));

    }

    @Override
    public void enterUpdatestmt(PostgreSQLParser.UpdatestmtContext ctx) {
        // 含有 from 从句的 update 为 UPDATE_FROM, 不含 from 从句的为 UPDATE
        if (Objects.nonNull(ctx.from_clause().FROM())) {
            snoopContext.setLineageSql(true);
            snoopContext.setSqlType(SqlType.UPDATE_FROM);
        } else {
            snoopContext.setSqlType(SqlType.UPDATE);
        }
        snoopContext.getOutputNames().add(visitQualified_name(ctx.relation_expr_opt_alias().relation_expr().qualified_name()));
    }

    @Override
    public void enterMergestmt(PostgreSQLParser.MergestmtContext ctx) {
        snoopContext.setSqlType(SqlType.MERGE_INTO);
        snoopContext.getOutputNames().add(visitQualified_name(ctx.merge_into_target().qualified_name()));
        // The target is always an output; only a MERGE with a USING source is flagged as lineage.
        if (Objects.nonNull(ctx.using_ref())) {
            snoopContext.setLineageSql(true);
        }

    }

    @Override
    public void enterTable_ref(PostgreSQLParser.Table_refContext ctx) {
        // Only references that name a relation are considered; other kinds of table reference add
        // nothing here.
        if (Objects.nonNull(ctx.relation_expr())) {
            MultiplePartName multiplePartName = visitQualified_name(ctx.relation_expr().qualified_name());

            if (this.isScanTable(multiplePartName)) {
                snoopContext.getInputNames().add(multiplePartName);
            }
        }
    }

    /**
     * The whole dotted text is unquoted and case-folded as one string before
     * MultiplePartName.splitFrom divides it, whereas visitAny_name handles each part separately.
     * With case sensitivity off, "Sales.Orders" becomes "sales.orders".
     */
    public MultiplePartName visitQualified_name(PostgreSQLParser.Qualified_nameContext ctx) {
        return MultiplePartName.splitFrom(getPosition(ctx, true), caseSensitive(InternalSqlUtils.unDoubleQuoteIfNeed(ctx.getText())));

    }

    public MultiplePartName visitAny_name(PostgreSQLParser.Any_nameContext ctx) {
        // Parts are collected in order: colid first, then each attribute name, each unquoted and
        // case-folded on its own. If neither is present, the list is empty.
        List<String> namePart = Lists.newArrayList();
        if (Objects.nonNull(ctx.colid())) {
            namePart.add(caseSensitive(InternalSqlUtils.unDoubleQuoteIfNeed(ctx.colid().getText())));
        }
        if (Objects.nonNull(ctx.attrs())) {
            ctx.attrs().attr_name().forEach(x -> namePart.add(caseSensitive(InternalSqlUtils.unDoubleQuoteIfNeed(x.getText()))));
        }
        return MultiplePartName.of(getPosition(ctx, true), namePart);

    }

    private NodePosition getPosition(ParserRuleContext ctx, boolean needFillText) {
        return null;
    }

    private String caseSensitive(String text) {
        // With case sensitivity off, text is lower-cased by String.toLowerCase, which follows the
        // default locale.
        if (isCaseSensitive) {
            return text;
        }
        return text.toLowerCase();
    }


    /**
     * Names with more than one part always count as inputs. A single-part name is skipped only if
     * it matches a name from any WITH entered, e.g. in "WITH t AS (...) SELECT * FROM t, s.t" only
     * s.t is an input.
     */
    private boolean isScanTable(MultiplePartName tableName) {
        if (tableName.size() > 1) {
            return true;
        }
        return Objects.isNull(withRefs) || !withRefs.contains(tableName.getLastPart());
    }

    public SnoopContext getSnoopContext() {
        return snoopContext;
    }

    public boolean isCaseSensitive() {
        return isCaseSensitive;
    }

    public CommonTokenStream getTokenStream() {
        return tokenStream;
    }

    public List<String> getWithRefs() {
        return withRefs;
    }
}
