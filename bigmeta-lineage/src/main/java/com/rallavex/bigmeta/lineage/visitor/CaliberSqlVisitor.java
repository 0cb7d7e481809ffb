/*
 * Renders a pruned SQL statement for one output column of a parsed query by walking its scope tree
 * and keeping only the select items that column depends on. Rendering starts at a project scope
 * outside subquery mode: the target item at the context index is joined by the items that this
 * scope's own GROUP BY, HAVING and ORDER BY refer to, and then the FROM child is visited in
 * subquery mode. Nested project scopes narrow their select list to the names the parent
 * references, either through expression origins or through the parent's WHERE, HAVING, GROUP BY,
 * ORDER BY, join ON and lateral view expressions. Join, union and scan scopes are built from the
 * pieces their children return, and a child that yields an empty string is dropped together with
 * its join or union keyword. Every visit overwrites the context's shared select items and subquery
 * flag, so join and union rendering restore both before each sibling.
 */
package com.rallavex.bigmeta.lineage.visitor;

import com.rallavex.bigmeta.lineage.visitor.context.CaliberSqlBuildContext;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.LateralViewScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.ast.selectClause.SortItem;
import com.rallavex.bigmeta.parse.enums.JoinType;
import com.rallavex.bigmeta.parse.util.InternalSqlUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CaliberSqlVisitor extends BaseScopeVisitor<String, CaliberSqlBuildContext> {
    /**
     * One instance is reused by traceExpressionColumn, which passes it a fresh list on each call
     * to fill with the identifiers found in an expression.
     */
    private static final IdentifierCollectVisitor IDENTIFIER_COLLECT_VISITOR = new IdentifierCollectVisitor();

    /**
     * A scope reached with no select items left to render yields an empty string, which callers
     * treat as "drop this part"; otherwise the base class traversal decides the result.
     */
    @Override
    protected String visitChildren(BaseScope baseScope, CaliberSqlBuildContext context) {
        if (CollectionUtils.isEmpty(context.getBaseSelectItems())) {
            return "";
        }
        return super.visitChildren(baseScope, context);
    }

    /**
     * Returns one of three things: a reference when the scope is assigned, a parenthesized and
     * aliased sub-SELECT in subquery mode, or the full top-level SELECT otherwise. An empty result
     * means the scope contributes nothing.
     */
    @Override
    public String visitProjectScope(ProjectScope projectScope, CaliberSqlBuildContext context) {
        // An assigned scope is rendered by its withName, optionally followed by AS and its alias,
        // and its select list is not pruned here.
        if (projectScope.isAssignedScope()) {
            String withName = projectScope.withName;
            if (StringUtils.isNotEmpty(projectScope.getAlias())) {
                return withName + " " + "AS" + " " + projectScope.getAlias();
            } else {
                return withName;
            }
        }
        if (context.isSubquery()) {
            // The items still in the context belong to the parent and are translated into this
            // scope's own select items. An empty translation removes the whole subquery from the
            // parent's FROM clause.
            List<BaseSelectItem> nextSelectItems = getNextSelectItems(context.getBaseSelectItems(), projectScope);
            if (CollectionUtils.isEmpty(nextSelectItems)) {
                return "";
            }
            // This overwrites the shared list, so whoever visits a sibling afterwards must restore
            // the parent's items first, as visitJoinScope and buildCaliberSqlFromUnionScope do.
            context.setBaseSelectItems(nextSelectItems);
            String subQuery = "(" + buildCaliberSqlFromProjectScope(projectScope, context) + ")";
            if (StringUtils.isNotEmpty(projectScope.getAlias())) {
                return subQuery + " " + "AS" + " " + projectScope.getAlias();
            } else {
                return subQuery;
            }
        }
        // In the top-level case the target is the item at the context index, and the items this
        // scope's clauses refer to are appended after it. Example: for SELECT sum(x) AS total, c
        // FROM t GROUP BY c ORDER BY total with index 1, the list starts as [c]. The clauses name
        // c and total, which match c by its output name and sum(x) by its alias, so the list
        // becomes [c, sum(x) AS total], with c not added twice.
        List<BaseSelectItem> allNextSelectItems = Lists.newArrayList(
                projectScope.getSelect().getSelectItems().get(context.getIndex()));
        // With an empty parent list, getNextSelectItems returns only the items named by this
        // scope's own GROUP BY, HAVING and ORDER BY.
        Set<BaseSelectItem> nextSelectItems = new HashSet<>(
                getNextSelectItems(new ArrayList<>(), projectScope));
        if (CollectionUtils.isNotEmpty(nextSelectItems)) {
            for (BaseSelectItem selectItem : nextSelectItems) {
                if (!allNextSelectItems.contains(selectItem)) {
                    allNextSelectItems.add(selectItem);
                }
            }
        }
        context.setBaseSelectItems(allNextSelectItems);
        return buildCaliberSqlFromProjectScope(projectScope, context);
    }

    @Override
    public String visitJoinScope(JoinScope joinScope, CaliberSqlBuildContext context) {
        StringBuilder sb = new StringBuilder();
        List<BaseScope> joinChildrens = joinScope.getChildren();
        List<JoinType> joinTypes = joinScope.getJoinOnList().stream().map(JoinOn::getJoinType).collect(
                Collectors.toList());
        List<JoinOn> joinOnList = joinScope.getJoinOnList();
        BaseScope firstScope = joinChildrens.get(0);
        List<BaseSelectItem> parentSelectItems = context.getBaseSelectItems();
        // When the first join is a CROSS JOIN, the first operand is copied as written and is not
        // visited, so nothing inside it is pruned.
        if (CollectionUtils.isNotEmpty(joinTypes) && joinTypes.get(0) == JoinType.CROSS_JOIN) {
            sb.append(firstScope.getPosition().getText()).append(" ");
        } else {
            // Visiting the first side may narrow the shared select items; they are put back before
            // each joined side below. If this visit yields nothing, the source text is kept so the
            // FROM clause still has a first operand.
            String masterJoinCaliber = visit(firstScope, context);
            if (StringUtils.isEmpty(masterJoinCaliber)) {
                sb.append(firstScope.getPosition().getText()).append(" ");
            } else {
                sb.append(masterJoinCaliber).append(" ");
            }
        }

        // Join type i is paired with child i + 1, and the loop stops at the first null join type.
        // Enum names become keywords by replacing underscores, so LEFT_OUTER_JOIN renders as LEFT
        // OUTER JOIN; CROSS_JOIN renders as a comma, with the right side copied verbatim.
        for (int i = 0; i < joinTypes.size() && Objects.nonNull(joinTypes.get(i)); i++) {
            String joinType = joinTypes.get(i).name().replace("_", " ");
            if (joinTypes.get(i) == JoinType.CROSS_JOIN) {
                joinType = ",";
            }
            BaseScope joinedScope = joinChildrens.get(i + 1);
            if (joinTypes.get(i) == JoinType.CROSS_JOIN) {
                sb.append(joinType).append(" ").append(joinedScope.getPosition().getText())
                        .append(" ");
            } else {
                // Each joined side is pruned against the parent's items, not against whatever the
                // previous side's visit left in the context.
                context.setBaseSelectItems(parentSelectItems);
                String slaveJoinCaliber = visit(joinedScope, context);
                // A side that renders empty is dropped along with its join keyword and its ON
                // condition.
                if (!StringUtils.isEmpty(slaveJoinCaliber)) {
                    sb.append(joinType).append(" ").append(slaveJoinCaliber).append(" ");
                    // The ON text is copied only when a JoinOn with a source position exists at
                    // the same index; otherwise the join is emitted with no condition.
                    if (i < joinOnList.size() && Objects.nonNull(joinOnList.get(i)) && Objects.nonNull(
                            joinOnList.get(i).getPosition())) {
                        String on = joinOnList.get(i).getPosition().getText();
                        sb.append("ON").append(" ").append(on).append(" ");
                    }
                }
            }
        }

        // children without a join type (e.g. lateral views) are appended as written
        if (joinTypes.size() < joinChildrens.size() - 1) {
            // The loop starts at the index of the last child paired with a join type and copies
            // only lateral view scopes, each as its source text.
            for (int i = joinTypes.size(); i < joinChildrens.size(); i++) {
                BaseScope baseScope = joinChildrens.get(i);
                if (baseScope instanceof LateralViewScope) {
                    sb.append(baseScope.getPosition().getText()).append(" ");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Follows the same pattern as visitProjectScope. Assigned scopes render as withName with an
     * optional alias, subquery mode wraps the union in parentheses with the scope's alias, and the
     * top level returns the bare union.
     */
    @Override
    public String visitUnionScope(UnionScope unionScope, CaliberSqlBuildContext context) {
        if (unionScope.isAssignedScope()) {
            String withName = unionScope.withName;
            if (StringUtils.isNotEmpty(unionScope.getAlias())) {
                return withName + " " + "AS" + " " + unionScope.getAlias();
            } else {
                return withName;
            }
        }

        if (context.isSubquery()) {
            String subQuery = buildCaliberSqlFromUnionScope(unionScope, context);
            // An empty union means no branch kept anything, so the parent drops the whole derived
            // table instead of emitting "()".
            if (StringUtils.isEmpty(subQuery)) {
                return "";
            }
            subQuery = "(" + subQuery + ")";
            if (StringUtils.isNotEmpty(unionScope.getAlias())) {
                return subQuery + " " + "AS" + " " + unionScope.getAlias();
            }
            return subQuery;
        }

        return buildCaliberSqlFromUnionScope(unionScope, context);
    }

    /**
     * A scan renders as the table GUID, followed by AS and the alias when one is set. Both paths
     * end with a space, so the caller can append the next keyword directly.
     */
    @Override
    public String visitScanScope(ScanScope scanScope, CaliberSqlBuildContext context) {
        StringBuilder sb = new StringBuilder();
        sb.append(scanScope.getTableGuid()).append(" ");
        if (StringUtils.isNotBlank(scanScope.getAlias())) {
            sb.append("AS").append(" ");
            sb.append(scanScope.getAlias()).append(" ");
        }

        return sb.toString();
    }

    /**
     * Produces SELECT [DISTINCT] list FROM child, followed by the scope's trailing clauses copied
     * from source text. The select list comes from the context items, and the FROM part comes from
     * visiting the first child.
     */
    protected String buildCaliberSqlFromProjectScope(ProjectScope projectScope, CaliberSqlBuildContext context) {
        if (CollectionUtils.isEmpty(context.getBaseSelectItems())) {
            return "";
        }
        List<BaseSelectItem> baseSelectItems = Lists.newArrayList();
        // In subquery mode every item is reordered to follow this scope's select list; at the top
        // level only the items after the target are reordered.
        if (context.isSubquery()) {
            baseSelectItems = sortBaseSelectItem(context.getBaseSelectItems(), projectScope);
        } else {
            // the first item is the target column and keeps its position
            baseSelectItems.add(context.getBaseSelectItems().get(0));
            if (context.getBaseSelectItems().size() > 1) {
                baseSelectItems.addAll(
                        sortBaseSelectItem(context.getBaseSelectItems().subList(1,
                                context.getBaseSelectItems().size()), projectScope));
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        if (projectScope.isDistinct()) {
            sb.append("DISTINCT ");
        }
        for (int i = 0; i < baseSelectItems.size(); i++) {
            // Every context item is cast to SingleColumn, so the lists built by this class must
            // hold only that type.
            SingleColumn singleColumn = (SingleColumn) baseSelectItems.get(i);
            // Each item is written as its expression's output name plus any identifier suffix,
            // then AS and the alias when present; items are separated by ", ".
            sb.append(singleColumn.getExpression().getOutputName());
            if (singleColumn.getExpression() instanceof IdentifierExpression) {
                IdentifierExpression identifier = (IdentifierExpression) singleColumn.getExpression();
                if (StringUtils.isNotEmpty(identifier.getSuffix())) {
                    sb.append(identifier.getSuffix());
                }
            }
            if (Objects.nonNull(singleColumn.getAlias())) {
                sb.append(" ").append("AS").append(" ")
                        .append(singleColumn.getAlias().getOutputName());
            }

            if (i < baseSelectItems.size() - 1) {
                sb.append(",").append(" ");
            }
        }
        sb.append(" ");
        // A scope without children returns only the SELECT list, with no FROM and no trailing
        // clauses.
        if (CollectionUtils.isEmpty(projectScope.getChildren())) {
            return sb.toString();
        }
        BaseScope baseScope = projectScope.getChildren().get(0);
        // Every visit below runs in subquery mode, so child project and union scopes prune their
        // select lists and wrap themselves in parentheses.
        context.setSubquery(true);

        // a plain pass-through projection over another projection is replaced by that projection
        boolean isSimilar;
        // When this scope has no DISTINCT, WHERE, GROUP BY, HAVING, ORDER BY or LIMIT, its child
        // is another projection, and every selected item is a bare identifier without an alias,
        // this SELECT is skipped and the child's SQL is returned in its place.
        if (context.isDoEquivalentReplacement() && Objects.isNull(projectScope.getWhere())
                && Objects.isNull(projectScope.getGroupBy())
                && Objects.isNull(projectScope.getHaving()) && !projectScope.isDistinct()
                && Objects.isNull(projectScope.getOrderBy())
                && StringUtils.isEmpty(projectScope.getLimit()) && baseScope instanceof ProjectScope) {
            isSimilar = true;
            // Only the pruned items are checked here, not the scope's full select list.
            for (BaseSelectItem curSelectItem : baseSelectItems) {
                isSimilar = judgeSelectItemSimilar(curSelectItem)
                        && Objects.isNull(((SingleColumn) curSelectItem).getAlias());
                if (!isSimilar) {
                    break;
                }
            }
        } else {
            isSimilar = false;
        }
        // When the replacement applies, the child's rendering, which in subquery mode is a
        // parenthesized SELECT with its alias, is returned instead of this SELECT.
        if (isSimilar) {
            return visit(baseScope, context);
        } else {
            String fromContent = visit(baseScope, context);
            // If the child renders empty, the SELECT list is returned without FROM and without
            // this scope's WHERE or other trailing clauses.
            if (StringUtils.isNotEmpty(fromContent)) {
                sb.append("FROM").append(" ").append(fromContent);
            } else {
                return sb.toString();
            }
        }
        sb.append(buildSelectClauseFromProjectScope(projectScope));
        return sb.toString();
    }

    /**
     * Renders each branch and joins them with the union operators. The subquery flag and select
     * items are captured before the first branch is visited, because every visit may change both.
     */
    private String buildCaliberSqlFromUnionScope(UnionScope unionScope, CaliberSqlBuildContext context) {
        StringBuilder sb = new StringBuilder();
        List<BaseScope> children = unionScope.getChildren();
        List<String> unionTypes = unionScope.getUnionTypes();
        boolean isSubquery = context.isSubquery();
        List<BaseSelectItem> baseSelectItems = context.getBaseSelectItems();
        // A union directly under a project or join scope is itself a derived table, so its later
        // branches are visited in subquery mode even when the caller's flag is off.
        if (CollectionUtils.isNotEmpty(unionScope.getParent())) {
            BaseScope parentScope = unionScope.getParent().get(0);
            if (parentScope instanceof ProjectScope || parentScope instanceof JoinScope) {
                isSubquery = true;
            }
        }
        // The first branch is visited with the context exactly as received. If it renders empty,
        // the whole union is empty and the remaining branches are not visited.
        String masterUnion = visit(children.get(0), context);
        if (StringUtils.isEmpty(masterUnion)) {
            return "";
        }
        sb.append(masterUnion);

        for (int i = 1; i < children.size(); i++) {
            // Each later branch starts from the select items the first branch saw, with the flag
            // computed above.
            context.setSubquery(isSubquery);
            context.setBaseSelectItems(baseSelectItems);
            String slaveUnion = visit(children.get(i), context);
            if (!StringUtils.isEmpty(slaveUnion)) {
                // unionTypes holds one operator per gap between branches, so operator i - 1
                // precedes branch i, and a branch that renders empty is skipped together with its
                // operator. Example: branches A, B and C with types [UNION ALL, UNION], where B is
                // empty, give "A UNION C".
                sb.append(" ").append(unionTypes.get(i - 1));
                sb.append(" ").append(slaveUnion);
            }
        }
        return sb.toString();
    }

    /**
     * Maps the parent's needed items onto this child project scope's select items. The names come
     * from the origins of the parent's selected and indirect expressions, plus the columns those
     * indirect expressions use. They are stripped of qualifiers and matched against this scope's
     * aliases, identifier names or expression text, and the items this scope's own clauses need
     * are added as well. The result comes from a HashSet, so its order is arbitrary until it is
     * sorted by select-list position.
     */
    private List<BaseSelectItem> getNextSelectItems(List<BaseSelectItem> parentSelectItems,
            ProjectScope childProjectScope) {
        // Holds the columns named in the parent's WHERE, HAVING, GROUP BY, ORDER BY, join ON or
        // lateral view expressions; these must be kept even if the parent does not select them.
        Set<String> parentIndirectColumns = new HashSet<>();
        List<BaseExpression> indirectExpressionsFromParentScope = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(childProjectScope.getParent())) {
            indirectExpressionsFromParentScope = getIndirectExpressionsFromParentScope(
                    childProjectScope.getParent().get(0));
        }
        for (BaseExpression baseExpression : indirectExpressionsFromParentScope) {
            traceExpressionColumn(parentIndirectColumns, baseExpression);
        }

        Set<String> curIndirectColumns = new HashSet<>();
        List<BaseExpression> indirectExpressionsFromCurScope = new ArrayList<>();
        if (Objects.nonNull(childProjectScope.getGroupBy())) {
            indirectExpressionsFromCurScope.addAll(childProjectScope.getGroupBy().getGroupItems());
        }
        if (Objects.nonNull(childProjectScope.getHaving())) {
            indirectExpressionsFromCurScope.add(childProjectScope.getHaving().getExpression());
        }
        if (Objects.nonNull(childProjectScope.getOrderBy())) {
            indirectExpressionsFromCurScope.addAll(
                    childProjectScope.getOrderBy().getSortItems().stream().map(SortItem::getSortKey)
                            .collect(Collectors.toList()));
        }
        for (BaseExpression baseExpression : indirectExpressionsFromCurScope) {
            traceExpressionColumn(curIndirectColumns, baseExpression);
        }
        // A qualified name such as t.amount refers to an input of this scope, so only unqualified
        // names can match this scope's aliases or output names.
        curIndirectColumns = curIndirectColumns.stream().filter(x -> !x.contains("."))
                .collect(Collectors.toSet());

        // With no parent items, only this scope's own clause references decide the result; this is
        // the top-level case.
        if (CollectionUtils.isEmpty(parentSelectItems)) {
            return Lists.newArrayList(
                    getCurScopeIndirectSelectItems(curIndirectColumns, childProjectScope));
        } else {
            Set<BaseSelectItem> nextSelectItems = new HashSet<>();
            Map<BaseScope, Set<String>> aliasListInChildScope = new HashMap<>();
            List<BaseExpression> nextExpressions = new ArrayList<>();
            for (BaseSelectItem selectItem : parentSelectItems) {
                if (selectItem instanceof SingleColumn) {
                    SingleColumn singleColumn = (SingleColumn) selectItem;
                    nextExpressions.add(singleColumn.getExpression());
                }
            }
            nextExpressions.addAll(indirectExpressionsFromParentScope);
            // Expressions without an origin contribute no names. For the others, the origin's
            // column names are merged per scope, so a column reached through several expressions
            // is listed once.
            for (BaseExpression expression : nextExpressions) {
                if (Objects.isNull(expression.getExpressionOrigin())) {
                    continue;
                }
                Map<BaseScope, Set<String>> originChildScope = expression.getExpressionOrigin()
                        .getAliasListInChildScope();
                for (BaseScope originBaseScope : originChildScope.keySet()) {
                    if (aliasListInChildScope.containsKey(originBaseScope)) {
                        aliasListInChildScope.get(originBaseScope)
                                .addAll(originChildScope.get(originBaseScope));
                    } else {
                        Set<String> originColumns = new HashSet<>(
                                originChildScope.get(originBaseScope));
                        aliasListInChildScope.put(originBaseScope, originColumns);
                    }
                }
            }
            // The names merged under every origin scope are matched against this child's select
            // list, with the parent's indirect columns added to each set. If no origin was
            // recorded, this loop does not run and the result is empty.
            for (BaseScope baseScope : aliasListInChildScope.keySet()) {
                Set<String> realNextNames = new HashSet<>();
                Set<String> nextSelectItemNames = new HashSet<>(
                        aliasListInChildScope.get(baseScope));
                nextSelectItemNames.addAll(parentIndirectColumns);
                for (String nextSelectItemName : nextSelectItemNames) {
                    // drop the qualifier, keep the column name
                    String realNextName = nextSelectItemName;
                    // Example: "s.amount" and "amount" both reduce to "amount", and a name with
                    // several dots keeps only the part after the last dot.
                    if (nextSelectItemName.split("\\.").length > 1) {
                        String[] nextSelectItemNameSplit = nextSelectItemName.split("\\.");
                        realNextName = nextSelectItemNameSplit[nextSelectItemNameSplit.length - 1];
                    }
                    realNextNames.add(realNextName);
                }
                nextSelectItems.addAll(getCurScopeIndirectSelectItems(curIndirectColumns, childProjectScope));
                nextSelectItems.addAll(getNextSelectItems(realNextNames, childProjectScope));
            }

            return Lists.newArrayList(nextSelectItems);
        }
    }

    /**
     * Picks this scope's select items whose alias equals one of the names or, for items without an
     * alias, whose expression output name equals one. An aliased item is found only through its
     * alias, so "amount AS amt" matches "amt" but not "amount".
     */
    private Set<BaseSelectItem> getCurScopeIndirectSelectItems(
            Set<String> curIndirectColumns, ProjectScope projectScope) {
        Set<BaseSelectItem> curScopeIndirectSelectItems = new HashSet<>();
        Set<String> allNextScopeNames = new HashSet<>();
        List<BaseScope> children = projectScope.getChildren();
        for (BaseScope child : children) {
            Set<String> childNames = child.getHoldColumns().columnKeySet();
            allNextScopeNames.addAll(childNames);
        }
        List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
        for (String curIndirectColumn : curIndirectColumns) {
            for (BaseSelectItem selectItem : selectItems) {
                SingleColumn singleColumn = (SingleColumn) selectItem;
                IdentifierExpression identifier = singleColumn.getAlias();
                if (Objects.nonNull(identifier) && Objects.nonNull(identifier.getName())) {
                    if (identifier.getName().equals(curIndirectColumn)) {
                        curScopeIndirectSelectItems.add(selectItem);
                    }
                } else if (curIndirectColumn.equals(singleColumn.getExpression().getOutputName())) {
                    curScopeIndirectSelectItems.add(selectItem);
                }
            }
        }

        return curScopeIndirectSelectItems;
    }

    /**
     * Resolves each name to at most one select item. An alias match is tried first, then a bare
     * identifier with that name, then an expression whose source text equals the name. When
     * several items match, the last one in the select list wins, and names that match nothing are
     * dropped.
     */
    private List<BaseSelectItem> getNextSelectItems(Set<String> realNextNames,
            ProjectScope projectScope) {
        List<BaseSelectItem> nextSelectItems = new ArrayList<>();
        List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
        for (String realNextName : realNextNames) {
            BaseSelectItem realNextSelectItem = null;
            for (BaseSelectItem selectItem : selectItems) {
                SingleColumn singleColumn = (SingleColumn) selectItem;
                IdentifierExpression identifier = singleColumn.getAlias();
                if (Objects.nonNull(identifier) && Objects.nonNull(identifier.getName()) && identifier.getName().equals(realNextName)) {
                    realNextSelectItem = selectItem;
                }
            }
            if (Objects.isNull(realNextSelectItem)) {
                for (BaseSelectItem selectItem : selectItems) {
                    SingleColumn singleColumn = (SingleColumn) selectItem;
                    BaseExpression expression = singleColumn.getExpression();
                    if (expression instanceof IdentifierExpression) {
                        IdentifierExpression identifier = (IdentifierExpression) expression;
                        if (identifier.getName().equals(realNextName)) {
                            realNextSelectItem = selectItem;
                        }
                    } else if (expression.getPosition().getText().equals(realNextName)) {
                        realNextSelectItem = selectItem;
                    }
                }
            }
            if (Objects.nonNull(realNextSelectItem)) {
                nextSelectItems.add(realNextSelectItem);
            }
        }
        return nextSelectItems;
    }

    /**
     * Collects the expressions that use columns without selecting them. A project parent supplies
     * its WHERE, HAVING, GROUP BY items and ORDER BY keys. A join parent supplies its lateral view
     * function calls and its positioned ON conditions, then continues to its own parent, while a
     * union parent only forwards to its parent if it has one.
     */
    private List<BaseExpression> getIndirectExpressionsFromParentScope(BaseScope parentScope) {
        List<BaseExpression> baseExpressions = new ArrayList<>();
        if (parentScope instanceof ProjectScope) {
            ProjectScope projectScope = (ProjectScope) parentScope;
            if (Objects.nonNull(projectScope.getWhere())) {
                baseExpressions.add(projectScope.getWhere().getExpression());
            }
            if (Objects.nonNull(projectScope.getHaving())) {
                baseExpressions.add(projectScope.getHaving().getExpression());
            }
            if (Objects.nonNull(projectScope.getGroupBy())) {
                baseExpressions.addAll(projectScope.getGroupBy().getGroupItems());
            }
            if (Objects.nonNull(projectScope.getOrderBy())) {
                baseExpressions.addAll(
                        projectScope.getOrderBy().getSortItems().stream().map(SortItem::getSortKey)
                                .collect(
                                        Collectors.toList()));
            }
        } else if (parentScope instanceof JoinScope) {
            JoinScope joinScope = (JoinScope) parentScope;
            for (BaseScope joinChildScope : joinScope.getChildren()) {
                if (joinChildScope instanceof LateralViewScope) {
                    LateralViewScope lateralViewScope = (LateralViewScope) joinChildScope;
                    baseExpressions.add(lateralViewScope.getUdtfColumn().getFunctionExpression());
                }
            }
            List<JoinOn> joinOnList = joinScope.getJoinOnList().stream()
                    .filter(on -> Objects.nonNull(on.getPosition()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(joinOnList)) {
                joinOnList.forEach(on -> baseExpressions.add(on.getExpression()));
            }
            // The join's first parent is read without a check, so any join scope that reaches this
            // line must have a parent.
            baseExpressions.addAll(
                    getIndirectExpressionsFromParentScope(parentScope.getParent().get(0)));
        } else if (parentScope instanceof UnionScope
                && CollectionUtils.isNotEmpty(parentScope.getParent())) {
            baseExpressions.addAll(
                    getIndirectExpressionsFromParentScope(parentScope.getParent().get(0)));
        }
        return baseExpressions;
    }

    /**
     * Appends the trailing clauses in SQL order, each preceded by a space and copied from source
     * text; LIMIT is stored as a string and copied as is.
     */
    private String buildSelectClauseFromProjectScope(ProjectScope projectScope) {
        StringBuilder sb = new StringBuilder();
        if (Objects.nonNull(projectScope.getWhere())) {
            sb.append(" ").append("WHERE").append(" ");
            sb.append(projectScope.getWhere().getPosition().getText());
        }
        if (Objects.nonNull(projectScope.getGroupBy())) {
            sb.append(" ").append("GROUP BY").append(" ");
            sb.append(projectScope.getGroupBy().getPosition().getText());
        }
        if (Objects.nonNull(projectScope.getHaving())) {
            sb.append(" ").append("HAVING").append(" ");
            sb.append(projectScope.getHaving().getPosition().getText());
        }
        if (Objects.nonNull(projectScope.getOrderBy())) {
            sb.append(" ").append("ORDER BY").append(" ");
            sb.append(projectScope.getOrderBy().getPosition().getText());
        }
        if (StringUtils.isNotEmpty(projectScope.getLimit())) {
            sb.append(" ").append("LIMIT").append(" ");
            sb.append(projectScope.getLimit());
        }
        return sb.toString();
    }

    /**
     * Returns true only for a SingleColumn whose expression is a bare identifier, so any computed
     * expression blocks the pass-through replacement.
     */
    private boolean judgeSelectItemSimilar(BaseSelectItem selectItem) {
        if (selectItem instanceof SingleColumn) {
            SingleColumn singleColumn = (SingleColumn) selectItem;
            return singleColumn.getExpression() instanceof IdentifierExpression;
        } else {
            return false;
        }
    }

    /**
     * Adds the name of every identifier found in the expression to usedColumns, and a null
     * expression adds nothing. Names are added as getName returns them, which may include a
     * qualifier.
     */
    private void traceExpressionColumn(Set<String> usedColumns, BaseExpression expression) {
        List<IdentifierExpression> identifierExpressions = Lists.newArrayList();
        if (Objects.nonNull(expression)) {
            IDENTIFIER_COLLECT_VISITOR.visit(expression, identifierExpressions);
        }
        for (IdentifierExpression identifier : identifierExpressions) {
            usedColumns.add(identifier.getName());
        }
    }

    /**
     * Orders items by the hash code of their unquoted source text, or by the object's own hash
     * when it has no position. The order is repeatable for the same inputs but has no meaning in
     * SQL.
     */
    private List<BaseSelectItem> sortBaseSelectItem(List<BaseSelectItem> baseSelectItems) {
        BaseSelectItem[] baseSelectItemArr = new BaseSelectItem[baseSelectItems.size()];
        for (int i = 0; i < baseSelectItems.size(); i++) {
            baseSelectItemArr[i] = baseSelectItems.get(i);
        }
        Arrays.sort(baseSelectItemArr, Comparator.comparingInt(o -> {
            if (Objects.nonNull(o.getPosition())) {
                return InternalSqlUtils.unquoteIfNeed(o.getPosition().getText()).hashCode();
            } else {
                return o.hashCode();
            }
        }));

        return Lists.newArrayList(baseSelectItemArr);
    }

    // orders the items as they appear in the scope's select list
    private List<BaseSelectItem> sortBaseSelectItem(List<BaseSelectItem> baseSelectItems, ProjectScope projectScope) {
        if (CollectionUtils.isEmpty(baseSelectItems) || CollectionUtils.isEmpty(
                projectScope.getSelect().getSelectItems())) {
            return baseSelectItems;
        } else {
            BaseSelectItem[] baseSelectItemArr = new BaseSelectItem[baseSelectItems.size()];
            for (int i = 0; i < baseSelectItems.size(); i++) {
                baseSelectItemArr[i] = baseSelectItems.get(i);
            }
            // Items missing from the select list get index -1 and sort first. Arrays.sort on
            // objects is stable, so items with equal indexes keep their input order.
            Arrays.sort(baseSelectItemArr, Comparator.comparingInt(
                    o -> projectScope.getSelect().getSelectItems().indexOf(o)));

            return Lists.newArrayList(baseSelectItemArr);
        }
    }
}
