/*
 * Resolves one column of a query scope tree to a caliber expression string. A physical column
 * becomes the table GUID joined to the column name by a dot, a literal becomes its output name,
 * and a computed column becomes its select expression formatted by CaliberExpressionVisitor. The
 * shared context carries the column being sought, an optional select-list position and the scope
 * visitor; visitProjectScope stores this visitor there so the expression visitor can resolve
 * identifiers by calling back into child scopes. Unions join their branch results with their union
 * keywords, and joins return the first child that resolves.
 */
package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.visitor.context.CaliberExpressionBuildContext;
import com.rallavex.bigmeta.parse.ast.common.BaseColumn;
import com.rallavex.bigmeta.parse.ast.common.BaseTable;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.output.CreateAsScope;
import com.rallavex.bigmeta.parse.ast.scope.output.InsertScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CaliberExpressionScopeVisitor extends BaseScopeVisitor<String, CaliberExpressionBuildContext> {
    /**
     * Formats select expressions; its identifier handling calls back into whatever scope visitor
     * the context holds.
     */
    private static final CaliberExpressionVisitor VISITOR = new CaliberExpressionVisitor();

    /**
     * Keeps the later result unless it is null, so the last non-null result wins; e.g. null then
     * "g.a" gives "g.a", and "g.a" then null keeps "g.a".
     */
    @Override
    protected String aggregateResult(String aggregate, String nextResult) {
        if (Objects.nonNull(nextResult)) {
            return nextResult;
        }
        return aggregate;
    }

    @Override
    public String visitProjectScope(ProjectScope projectScope, CaliberExpressionBuildContext context) {
        BaseColumn baseColumn = context.getBaseColumn();
        // Registered before any formatting so CaliberExpressionVisitor.visitIdentifier can
        // dispatch nested identifiers back to this visitor.
        context.setVisitor(this);
        // A set index picks the select item by position instead of by name; it is cleared before
        // descending so deeper project scopes match by column name.
        if (Objects.nonNull(context.getIndex())) {
            BaseSelectItem selectItem = projectScope.getSelect().getSelectItems().get(context.getIndex());
            SingleColumn singleColumn = baseSelectItemCastToSingleColumn(selectItem);
            context.setIndex(null);
            return VISITOR.visit(singleColumn.getExpression(), context);
        }
        // By-name lookup applies only when the column's table name is this scope's alias or is
        // empty (unqualified, or blanked by a union).
        if (baseColumn.getBaseTable().getName().equals(projectScope.getAlias())
                || "".equals(baseColumn.getBaseTable().getName())) {
            List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
            for (BaseSelectItem selectItem : selectItems) {
                SingleColumn singleColumn = baseSelectItemCastToSingleColumn(selectItem);
                // Per item, the checks run in this order: an alias equal to the column name, then
                // an unaliased bare identifier with that name, then a literal whose output name
                // equals it. The first matching item wins, and null means this scope does not
                // produce the column.
                if (Objects.nonNull(singleColumn.getAlias())
                        && baseColumn.getName().equals(singleColumn.getAlias().getName())) {
                    return VISITOR.visit(singleColumn.getExpression(), context);
                } else if (singleColumn.getExpression().getExpressionType() == ExpressionType.IDENTIFIER
                        && Objects.isNull(singleColumn.getAlias())
                ) {
                    IdentifierExpression expression = (IdentifierExpression) singleColumn.getExpression();
                    if (baseColumn.getName().equals(expression.getName())) {
                        return VISITOR.visit(singleColumn.getExpression(), context);
                    }
                } else if (singleColumn.getExpression().getExpressionType() == ExpressionType.LITERAL
                        && baseColumn.getName().equals(singleColumn.getExpression().getOutputName())
                ) {
                    // Literals end the lineage, so their output name is returned instead of
                    // visiting the expression.
                    return singleColumn.getExpression().getOutputName();
                }
            }
        }
        return null;
    }

    @Override
    public String visitScanScope(ScanScope scanScope, CaliberExpressionBuildContext context) {
        BaseColumn baseColumn = context.getBaseColumn();
        // Three ways to match the scanned table are tried in order: the scan alias equals the
        // column's table name, the table's last name part equals it, or the column is unqualified
        // and the table lists the column; e.g. column t.id with scan alias t yields the table GUID
        // followed by .id.
        if (StringUtils.isNotEmpty(scanScope.getAlias())
                && scanScope.getAlias().equals(baseColumn.getBaseTable().getName())) {
            return scanScope.getTableGuid() + "." + baseColumn.getName();
        } else if (scanScope.getTableName().getLastPart().equals(baseColumn.getBaseTable().getName())) {
            return scanScope.getTableGuid() + "." + baseColumn.getName();
        } else if ("".equals(baseColumn.getBaseTable().getName())
                && scanScope.getColumns().contains(baseColumn.getName())) {
            return scanScope.getTableGuid() + "." + baseColumn.getName();
        }
        return null;
    }

    @Override
    public String visitUnionScope(UnionScope unionScope, CaliberExpressionBuildContext context) {
        List<BaseScope> children = unionScope.getChildren();
        List<String> unionTypes = unionScope.getUnionTypes();
        StringBuilder caliberExpression = new StringBuilder();
        // Blanks the sought column's table name so that each branch is matched by column name
        // alone.
        context.getBaseColumn().getBaseTable().setName("");

        boolean needAlign = false;
        // 如果父节点是CreateAS 或者 INSERT,则需要align union里的select
        if (CollectionUtils.isNotEmpty(unionScope.getParent())) {
            BaseScope parentScope = unionScope.getParent().get(0);
            if (parentScope instanceof CreateAsScope || parentScope instanceof InsertScope) {
                needAlign = true;
            }
        }
        if (needAlign) {
            // Requires a non-null index here, since unboxing a null Integer throws
            // NullPointerException. The position is read once because the first branch's project
            // scope clears the index in the context.
            int lastIndex = context.getIndex();
            for (int i = 0; i < children.size(); i++) {
                BaseScope baseScope = children.get(i);
                // Each branch supplies its own name for the column at that position, taken from
                // its held columns or, for a select without FROM, from its select items' output
                // names; e.g. index 1 over branches [a, b] and [x, y] looks up b, then y.
                List<String> baseScopeColumns = new ArrayList<>(baseScope.getHoldColumns().columnKeySet());
                if (CollectionUtils.isEmpty(baseScopeColumns)) {
                    baseScopeColumns = getScopeColumnsOfNoFrom(baseScope);
                }
                BaseColumn baseColumn = new BaseColumn(baseScopeColumns.get(lastIndex));
                baseColumn.setBaseTable(new BaseTable(""));
                context.setBaseColumn(baseColumn);
                caliberExpression.append(visit(children.get(i), context));
                if (i < children.size() - 1) {
                    // Branch results are joined with the keyword between those branches, e.g. g1.b
                    // UNION ALL g2.y.
                    caliberExpression.append(" ").append(unionTypes.get(i)).append(" ");
                }
            }
        }
        // 不需要align,只需要遍历children,然后拼接
        else {
            BaseColumn baseColumn = context.getBaseColumn();
            // Later branches are matched by the column at the position the name has in the first branch.
            int position = getScopeColumns(children.get(0)).indexOf(baseColumn.getName());
            for (int i = 0; i < children.size(); i++) {
                List<String> childColumns = getScopeColumns(children.get(i));
                // Falls back to the original name when it is absent from the first branch
                // (position -1) or the branch has too few columns; e.g. name at position 1 of [id,
                // name] maps to uname in [uid, uname].
                BaseColumn tempColumn = new BaseColumn(i > 0 && position >= 0 && position < childColumns.size()
                        ? childColumns.get(position) : baseColumn.getName());
                tempColumn.setBaseTable(new BaseTable(""));
                context.setBaseColumn(tempColumn);
                caliberExpression.append(visit(children.get(i), context));
                if (i < children.size() - 1) {
                    caliberExpression.append(" ").append(unionTypes.get(i)).append(" ");
                }
            }
        }
        return caliberExpression.toString();
    }

    @Override
    public String visitJoinScope(JoinScope joinScope, CaliberExpressionBuildContext context) {
        // Works on a copy so that child visits, which replace or blank the context column, do not
        // alter the caller's column object.
        BaseColumn baseColumn = new BaseColumn(context.getBaseColumn().getName());
        baseColumn.setBaseTable(new BaseTable(""));
        if (Objects.nonNull(context.getBaseColumn().getBaseTable())) {
            baseColumn.getBaseTable().setName(context.getBaseColumn().getBaseTable().getName());
        }
        // A qualified column visits only the child whose alias matches, while an unqualified one
        // tries every child; the first non-empty result wins, else null.
        for (BaseScope baseScope : joinScope.getChildren()) {
            if (StringUtils.isNotEmpty(baseColumn.getBaseTable().getName())
                    && !baseColumn.getBaseTable().getName().equals(baseScope.getAlias())) {
                continue;
            }
            context.setBaseColumn(baseColumn);
            String caliber = visit(baseScope, context);
            if (StringUtils.isNotEmpty(caliber)) {
                return caliber;
            }
        }
        return null;
    }

    /**
     * Output names of a project scope's select items, used when a scope holds no columns; any
     * other scope type yields an empty list.
     */
    private List<String> getScopeColumnsOfNoFrom(BaseScope baseScope) {
        List<String> scopeColumns = Lists.newArrayList();
        if (baseScope instanceof ProjectScope) {
            ProjectScope projectScope = (ProjectScope) baseScope;
            List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
            for (BaseSelectItem selectItem : selectItems) {
                SingleColumn singleColumn = baseSelectItemCastToSingleColumn(selectItem);
                scopeColumns.add(singleColumn.getExpression().getOutputName());
            }
        }
        return scopeColumns;
    }

    /**
     * Column names in held-column key order, or the select output names when none are held; union
     * alignment indexes into this list.
     */
    private List<String> getScopeColumns(BaseScope baseScope) {
        List<String> scopeColumns = new ArrayList<>(baseScope.getHoldColumns().columnKeySet());
        return CollectionUtils.isEmpty(scopeColumns) ? getScopeColumnsOfNoFrom(baseScope) : scopeColumns;
    }

    /**
     * Every select item on these paths must be a SingleColumn; anything else stops lineage with a
     * ParseException carrying the item text.
     */
    private SingleColumn baseSelectItemCastToSingleColumn(BaseSelectItem baseSelectItem) {
        if (baseSelectItem instanceof SingleColumn) {
            return (SingleColumn) baseSelectItem;
        } else {
            throw new ParseException(
                    "[ClassCastException] BaseSelectItem cannot be cast to SingleColumn, baseSelectItem : " + baseSelectItem.toString());
        }
    }
}
