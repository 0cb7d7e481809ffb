/*
 * Collects table-level facts about one SparkSQL statement while ParseTreeWalker walks its parse
 * tree, and writes them into the shared SnoopContext. Written tables go to the output names and
 * read tables to the input names, while the statement kind, a WITH-clause flag and a lineage flag
 * are set as matching nodes are entered. Every identifier is case-folded unless case sensitivity
 * is on, then unquoted, before it is split into parts. Single-part table names that match a
 * declared WITH name are kept out of the inputs, which relies on the ctes node being entered
 * before the table references that use its names.
 */
package com.rallavex.bigmeta.parse.build.antlr.sparksql;

import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParser;
import com.rallavex.bigmeta.base.antlr.sparksql.gen.SparkSQLParserBaseListener;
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

public class SparkSQLAntlrNodeListener extends SparkSQLParserBaseListener {
    private final SnoopContext snoopContext;
    /**
     * When false, every identifier is lowercased before it is recorded or compared, so `DB.T` and
     * `db.t` yield the same name. The constructor unboxes a Boolean here, so passing null throws
     * NullPointerException.
     */
    private final boolean isCaseSensitive;
    /**
     * Names declared in the WITH clause, case-folded and unquoted. Null until a ctes node is
     * entered. A later ctes node adds its names to the list instead of replacing it.
     */
    private List<String> withRefs;


    public SparkSQLAntlrNodeListener(SnoopContext snoopContext, Boolean isCaseSensitive) {
        this.snoopContext = snoopContext;
        this.isCaseSensitive = isCaseSensitive;
    }

    @Override
    public void enterCtes(SparkSQLParser.CtesContext ctx) {
        // CTE names get the same folding and unquoting as table names, so contains() in
        // isScanTable can match them; in case-insensitive mode, WITH T AS (...) ... FROM t stores
        // "t" and then finds "t".
        List<String> names = ctx.namedQuery().stream()
                .map(x -> InternalSqlUtils.unDoubleQuoteIfNeed(caseSensitive(x.name.getText())))
                .collect(Collectors.toList());
        if (Objects.isNull(withRefs)) {
            withRefs = new ArrayList<>();
        }
        withRefs.addAll(names);
        // The flag is only ever set to true here, never cleared.
        snoopContext.setHasWithCte(true);
    }

    @Override
    public void enterRegularQuerySpecification(SparkSQLParser.RegularQuerySpecificationContext ctx) {
        // Any statement with at least one plain query specification, even one nested inside an
        // INSERT or a CTAS, is flagged this way.
        snoopContext.setLineageSql(true);
    }

    @Override
    public void enterInsertIntoTable(SparkSQLParser.InsertIntoTableContext ctx) {
        // Only the target is recorded here; the tables read by the INSERT's query reach the inputs
        // through enterTableName during the same walk.
        MultiplePartName tableName = visitMultipartIdentifier(ctx.multipartIdentifier());
        snoopContext.setSqlType(SqlType.INSERT_INTO);
        snoopContext.getOutputNames().add(tableName);
    }

    @Override
    public void enterCreateTable(SparkSQLParser.CreateTableContext ctx) {
        MultiplePartName tableName = visitMultipartIdentifier(ctx.createTableHeader().multipartIdentifier());
        snoopContext.getOutputNames().add(tableName);
        // A CREATE TABLE with an attached query is classified as create-as-select, otherwise as a
        // plain create; the target is an output either way.
        if (Objects.nonNull(ctx.query())) {
            snoopContext.setSqlType(SqlType.CREATE_TABLE_AS_SELECT);
        } else {
            snoopContext.setSqlType(SqlType.CREATE_TABLE);
        }
    }

    @Override
    public void enterCreateView(SparkSQLParser.CreateViewContext ctx) {
        MultiplePartName tableName = visitMultipartIdentifier(ctx.multipartIdentifier());
        snoopContext.getOutputNames().add(tableName);
        snoopContext.setSqlType(SqlType.CREATE_VIEW_AS_SELECT);
    }

    @Override
    public void enterCreateTableLike(SparkSQLParser.CreateTableLikeContext ctx) {
        // CREATE TABLE LIKE reads no rows, but its source table is still recorded as an input next
        // to the target output.
        MultiplePartName targetTableName = visitTableIdentifier(ctx.target);
        MultiplePartName sourceTableName = visitTableIdentifier(ctx.source);
        snoopContext.getOutputNames().add(targetTableName);
        snoopContext.getInputNames().add(sourceTableName);
        snoopContext.setSqlType(SqlType.CREATE_TABLE_LIKE);
    }

    @Override
    public void enterTableName(SparkSQLParser.TableNameContext ctx) {
        MultiplePartName tableName = visitMultipartIdentifier(ctx.multipartIdentifier());
        // Names hidden by a WITH declaration are dropped here, so a CTE reference is never
        // reported as a physical input table.
        if (isScanTable(tableName)) {
            snoopContext.getInputNames().add(tableName);
        }
    }

    /**
     * The whole dotted text, for example `Db.Tbl`, is folded and unquoted as a single string and
     * only then split into parts by MultiplePartName.splitFrom.
     */
    public MultiplePartName visitMultipartIdentifier(SparkSQLParser.MultipartIdentifierContext ctx) {
        return MultiplePartName.splitFrom(getPosition(ctx, true),
                InternalSqlUtils.unDoubleQuoteIfNeed(caseSensitive(ctx.getText())));
    }

    public MultiplePartName visitTableIdentifier(SparkSQLParser.TableIdentifierContext ctx) {
        return MultiplePartName.splitFrom(getPosition(ctx, true),
                InternalSqlUtils.unDoubleQuoteIfNeed(caseSensitive(ctx.getText())));
    }

    /**
     * 嗅探时不记录节点位置，始终返回 null
     */
    private NodePosition getPosition(ParserRuleContext ctx, boolean needFillText) {
        return null;
    }


    private String caseSensitive(String text) {
        if (isCaseSensitive) {
            return text;
        }
        return text.toLowerCase();
    }

    /**
     * A qualified name such as db.a always counts as scanned. A single-part name counts unless
     * some ctes node in the statement declared it. The list is not scoped, so a name from a nested
     * WITH hides that name everywhere: WITH a AS (...) SELECT * FROM a, db.a records only db.a.
     */
    private boolean isScanTable(MultiplePartName tableName) {
        if (tableName.size() > 1) {
            return true;
        }
        return Objects.isNull(withRefs) || !withRefs.contains(tableName.getLastPart());
    }

}
