/*
 * Turns a tree of query scopes back into SQL text by visiting each scope kind and recursing into
 * child scopes through visit. Every expression inside a scope is rendered by the shared
 * ExpressionFormatter given to the constructor: select items, WHERE, GROUP BY, HAVING, sort keys
 * and join conditions. Project, join, scan and union scopes have their own rendering. Insert,
 * create-as, lateral view, multiple-insert and table-function scopes defer to BaseScopeVisitor. A
 * project or union scope with a non-empty alias is wrapped in parentheses and followed by the
 * alias, so it can sit in a parent's FROM list. The Void context carries nothing and is passed
 * through unchanged.
 */
package com.rallavex.bigmeta.parse.ast.visitor;

import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.LateralViewScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.TableFunctionScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.output.MultipleInsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinUsing;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.enums.JoinType;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class ScopeFormatter extends BaseScopeVisitor<String, Void> {

    /**
     * Renders every expression for every scope this formatter visits; the same instance is reused
     * throughout the recursion.
     */
    public final ExpressionFormatter expressionFormatter;

    public ScopeFormatter(ExpressionFormatter expressionFormatter) {
        this.expressionFormatter = expressionFormatter;
    }

    @Override
    public String visitProjectScope(ProjectScope projectScope, Void context) {
        StringBuilder res = new StringBuilder();
        if (StringUtils.isNotEmpty(projectScope.getAlias())) {
            res.append("(");
        }
        res.append("SELECT");
        if (projectScope.isDistinct()) {
            res.append(" ").append("DISTINCT").append(" ");
        }
        for (BaseSelectItem selectItem: projectScope.getSelect().getSelectItems()) {
            // Only SingleColumn items are written; any other select item kind is skipped here.
            if (selectItem instanceof SingleColumn) {
                res.append(" ").append(expressionFormatter.visit(((SingleColumn)selectItem).getExpression(), context));
                IdentifierExpression aliasExpression = ((SingleColumn)selectItem).getAlias();
                if (Objects.nonNull(aliasExpression)) {
                    res.append(" ").append("AS").append(" ").append(expressionFormatter.visit(aliasExpression, context));
                }
                res.append(",");
            }
        }
        // Each written item ends with a comma, so the last one is stripped; the check leaves the
        // text alone when no item was written.
        if (res.charAt(res.length() - 1) == ',') {
            res.deleteCharAt(res.length() - 1);
        }
        res.append(" ");
        res.append("FROM").append(" ");
        // Each child scope is rendered recursively and followed by a space; the deleteCharAt right
        // after the loop drops the final one.
        for (BaseScope scope: projectScope.getChildren()) {
            res.append(visit(scope, context));
            res.append(" ");
        }
        res.deleteCharAt(res.length() - 1);
        if (Objects.nonNull(projectScope.getWhere())) {
            res.append(" ").append("WHERE").append(" ")
                    .append(expressionFormatter.visit(projectScope.getWhere().getExpression(), context));
        }
        if (Objects.nonNull(projectScope.getGroupBy())) {
            res.append(" ").append("GROUP").append(" ").append("BY");
            List<BaseExpression> groupItems = projectScope.getGroupBy().getGroupItems();
            for (BaseExpression groupItem: groupItems) {
                // Items are comma-terminated and the last comma is removed, so items a and b give
                // GROUP BY a, b.
                res.append(" ").append(expressionFormatter.visit(groupItem, context)).append(",");
            }
            res.deleteCharAt(res.length() - 1);
            // Trailing space after GROUP BY; HAVING adds its own leading space only when it is missing.
            res.append(" ");
        }
        if (Objects.nonNull(projectScope.getHaving())) {
            if (res.charAt(res.length() - 1) != ' ') {
                res.append(" ");
            }
            res.append("HAVING").append(" ")
                    .append(expressionFormatter.visit(projectScope.getHaving().getExpression(), context));
        }
        if (Objects.nonNull(projectScope.getOrderBy())) {
            res.append(" ").append("ORDER").append(" ").append("BY").append(" ");
            List<SortItem> sortItems = projectScope.getOrderBy().getSortItems();
            for (SortItem sortItem: sortItems) {
                res.append(" ").append(expressionFormatter.visit(sortItem.getSortKey(), context));
                // NONE ordering emits no direction keyword; any other ordering is printed as ASC
                // or DESC.
                if (!sortItem.getOrdering().name().equals(SortItem.Ordering.NONE.name())) {
                    res.append(" ").append(sortItem.getOrdering().name()
                            .equals(SortItem.Ordering.ASCENDING.name()) ? "ASC" : "DESC");
                }
                res.append(",");
            }
            // Drops the comma that follows the final sort item.
            res.deleteCharAt(res.length() - 1);
        }
        // The limit is held as text and copied as it stands.
        if (StringUtils.isNotEmpty(projectScope.getLimit())) {
            res.append(" ").append("LIMIT").append(" ").append(projectScope.getLimit());
        }
        if (StringUtils.isNotEmpty(projectScope.getAlias())) {
            res.append(")").append(" ").append(projectScope.getAlias());
        }
        return res.toString();
    }

    @Override
    public String visitJoinScope(JoinScope joinScope, Void context) {
        StringBuilder res = new StringBuilder();
        List<BaseScope> childrenScopes = joinScope.getChildren();
        // A join of n child scopes needs exactly n-1 JoinOn entries, one for each child after the
        // first. For example, three tables need two entries; otherwise a RuntimeException is
        // thrown before anything is written.
        if (joinScope.getJoinOnList().size() != childrenScopes.size() - 1) {
            throw new RuntimeException("join args number error");
        }
        // The first child is written bare; each later child is preceded by the keyword or comma of
        // its JoinOn.
        res.append(visit(childrenScopes.get(0), context));
        for (int i = 0; i < joinScope.getJoinOnList().size(); i++) {
            JoinOn joinOn = joinScope.getJoinOnList().get(i);
            // A cross join is written as a comma-separated FROM list, so it gets no keyword here
            // and no ON clause below.
            if (joinOn.getJoinType().name().equals(JoinType.CROSS_JOIN.name())) {
                res.append(",").append(" ");
            } else {
                res.append(" ").append(getJoinTypeStr(joinOn.getJoinType())).append(" ");
            }
            res.append(visit(childrenScopes.get(i + 1), context));
            // A USING join has no ON expression; its column list is written instead.
            if (joinOn instanceof JoinUsing) {
                res.append(" ").append("USING").append(" (")
                        .append(expressionFormatter.join(((JoinUsing) joinOn).getUsingNameList(), context)).append(")");
            } else if (!joinOn.getJoinType().name().equals(JoinType.CROSS_JOIN.name())) {
                res.append(" ").append("ON").append(" ").append(expressionFormatter.visit(joinOn.getExpression(), context));
            }
        }
        return res.toString();
    }

    /**
     * Maps the four keyword join types to their SQL text. CROSS_JOIN is handled by the caller
     * before this is reached, and any other type throws RuntimeException.
     */
    private String getJoinTypeStr(JoinType joinType) {
        switch (joinType) {
            case INNER_JOIN:
                return "JOIN";
            case LEFT_JOIN:
                return "LEFT JOIN";
            case RIGHT_JOIN:
                return "RIGHT JOIN";
            case FULL_JOIN:
                return "FULL JOIN";
            default:
                throw new RuntimeException("join type error");
        }
    }

    @Override
    public String visitScanScope(ScanScope scanScope, Void context) {
        // Writes the table name and adds AS alias only when the alias differs from the name
        // ignoring case. For example, table orders with alias ORDERS prints just orders, while
        // alias o prints orders AS o.
        String res =  scanScope.getTableName().toString();
        if (StringUtils.isNotEmpty(scanScope.getAlias()) &&
                !scanScope.getTableName().toString().equalsIgnoreCase(scanScope.getAlias())) {
            res = res + " AS " + scanScope.getAlias();
        }
        return res;
    }

    @Override
    public String visitUnionScope(UnionScope unionScope, Void context) {
        StringBuilder res = new StringBuilder();
        if (StringUtils.isNotEmpty(unionScope.getAlias())) {
            res.append("(");
        }
        List<BaseScope> childrenScopes = unionScope.getChildren();
        // A union of n children needs exactly n-1 union types; otherwise a RuntimeException is
        // thrown.
        if (unionScope.getUnionTypes().size() != childrenScopes.size() - 1) {
            throw new RuntimeException("union args number error");
        }
        res.append(visit(childrenScopes.get(0), context));
        for (int i = 0; i < unionScope.getUnionTypes().size(); i++) {
            // Each union type is written through its string form between neighbouring children.
            // Children A, B and C with types printing as UNION ALL and UNION render as A UNION ALL
            // B UNION C.
            res.append(" ").append(unionScope.getUnionTypes().get(i)).append(" ")
                    .append(visit(childrenScopes.get(i + 1), context));
        }
        if (StringUtils.isNotEmpty(unionScope.getAlias())) {
            res.append(")").append(" ").append(unionScope.getAlias());
        }
        return res.toString();
    }

    @Override
    public String visitInsertScope(InsertScope insertScope, Void context) {
        // This and the following scope kinds get no formatting of their own and return whatever
        // BaseScopeVisitor's default gives.
        return super.visitInsertScope(insertScope, context);
    }

    @Override
    public String visitCreateAsScope(CreateAsScope createAsScope, Void context) {
        return super.visitCreateAsScope(createAsScope, context);
    }

    @Override
    public String visitLateralViewScope(LateralViewScope lateralViewScope, Void context) {
        return super.visitLateralViewScope(lateralViewScope, context);
    }

    @Override
    public String visitMultipleInsertScope(MultipleInsertScope multipleInsertScope, Void context) {
        return super.visitMultipleInsertScope(multipleInsertScope, context);
    }

    @Override
    public String visitTableFunctionScope(TableFunctionScope tableFunctionScope, Void context) {
        return super.visitTableFunctionScope(tableFunctionScope, context);
    }
}
