/*
 * Static helpers for scope trees. The replaceAllColumns family expands each star select item in a
 * ProjectScope into explicit SingleColumn items, dispatching on the source scope's type. Scan
 * scopes supply their held column names, project scopes their output names, join scopes their
 * per-table columns, and union scopes their first branch's columns.
 * getCreationColumnsFromQueryScope derives the column names a query produces, reaching through
 * nested unions to the first ProjectScope. caseSensitive lower-cases names unless the parser
 * options ask for case-sensitive mode.
 */
package com.rallavex.bigmeta.parse.build;

import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.common.CreationColumn;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.expression.CastExpression;
import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ProjectScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;
import com.rallavex.bigmeta.parse.ast.scope.input.UnionScope;
import com.rallavex.bigmeta.parse.ast.select.AllColumns;
import com.rallavex.bigmeta.parse.ast.select.BaseSelectItem;
import com.rallavex.bigmeta.parse.ast.select.SingleColumn;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.enums.ExpressionType;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.InternalSqlUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class ScopeBuildUtils {

    /**
     * Works in place on the select list: each AllColumns item is removed and its expansion
     * inserted at the same position, in order. For example, a, *, b over columns x and y becomes
     * a, x, y, b. The inserted items are SingleColumn, so the loop simply walks on past them.
     */
    public static void replaceAllColumns(ProjectScope projectScope, BaseScope fromBaseScope) {

        List<BaseSelectItem> selectItems = projectScope.getSelect().getSelectItems();
        for (int i = 0; i < selectItems.size(); i++) {
            if (selectItems.get(i) instanceof AllColumns) {
                int pos = i;
                AllColumns allColumn = (AllColumns) selectItems.get(i);
                List<BaseSelectItem> replaceAllColumns = new ArrayList<>();
                replaceAllColumnsFromBaseScope(fromBaseScope, allColumn, replaceAllColumns);
                // An expansion that yields nothing fails the parse with ParseException, and this
                // includes a source scope type the dispatcher does not handle.
                if (!CollectionUtils.isNotEmpty(replaceAllColumns)) {
                    throw new ParseException("[ReplaceAllColumnsFailed] AllColumns : " + allColumn.toString());
                }
                selectItems.remove(pos);
                for (BaseSelectItem baseSelectItem:replaceAllColumns) {
                    selectItems.add(pos++, baseSelectItem);
                }
            }
        }
    }

    public static void replaceAllColumnsFromBaseScope(BaseScope fromBaseScope, AllColumns allColumn,
                                                      List<BaseSelectItem> replaceAllColumns) {
        // Only scan, project, join and union sources are expanded; for any other scope the list is
        // left unchanged.
        if (fromBaseScope instanceof ScanScope) {
            replaceAllColumnsFromScanScope((ScanScope) fromBaseScope, allColumn, replaceAllColumns);
        } else if (fromBaseScope instanceof ProjectScope) {
            replaceAllColumnsFromProjectScope((ProjectScope) fromBaseScope, allColumn, replaceAllColumns);
        } else if (fromBaseScope instanceof JoinScope) {
            replaceAllColumnsFromJoinScope((JoinScope) fromBaseScope, allColumn, replaceAllColumns);
        } else if (fromBaseScope instanceof UnionScope) {
            replaceAllColumnsFromUnionScope((UnionScope) fromBaseScope, allColumn, replaceAllColumns);
        }
    }

    public static void replaceAllColumnsFromScanScope(ScanScope scanScope, AllColumns allColumn,
                                                      List<BaseSelectItem> replaceAllColumns) {
        // Names come from the column keys of the held-column table, so a name held under several
        // row keys appears once.
        Table<String, String, ExpressionOrigin> holdFields = scanScope.getHoldColumns();
        List<String> fromScopeColumns = new ArrayList<>(holdFields.columnKeySet());
        for (String columnName : fromScopeColumns) {
            replaceAllColumns.add(createSingleColumn(allColumn.getPosition(), columnName));
        }
    }

    public static void replaceAllColumnsFromProjectScope(ProjectScope projectScope, AllColumns allColumn,
                                                         List<BaseSelectItem> replaceAllColumns) {
        List<BaseSelectItem> fromSelectItems = projectScope.getSelect().getSelectItems();
        for (BaseSelectItem fromSelectItem : fromSelectItems) {
            // Each SingleColumn contributes its alias, or else the last dot-separated part of its
            // output name, so output name t.col gives col. Other item kinds add nothing.
            if (fromSelectItem instanceof SingleColumn) {
                SingleColumn singleColumn = (SingleColumn)fromSelectItem;
                String alias;
                if (Objects.nonNull(singleColumn.getAlias())) {
                    alias = singleColumn.getAlias().getName();
                } else {
                    String[] split = singleColumn.getExpression().getOutputName().split("\\.");
                    alias = split[split.length-1];
                }
                BaseSelectItem baseSelectItem = createSingleColumn(allColumn.getPosition(), alias);
                replaceAllColumns.add(baseSelectItem);
            }
        }
    }

    public static void replaceAllColumnsFromJoinScope(JoinScope joinScope, AllColumns allColumn,
                                                      List<BaseSelectItem> replaceAllColumns) {
        Map<String, Map<String, ExpressionOrigin>> rowMap = joinScope.getHoldColumns().rowMap();

        // A bare star with no prefix emits every column of every joined table; a name seen before
        // gets a counter suffix.
        if (Objects.isNull(allColumn.getPrefix())) {

            Set<String> joinTableNames = joinScope.getHoldColumns().rowKeySet();
            // counts occurrences per column name so duplicates get a numbered suffix
            Map<String, Integer> columnTimes = new HashMap<>();

            for (String tableName : joinTableNames) {
                Map<String, ExpressionOrigin> columnOrigins = rowMap.get(tableName);
                List<String> fromScopeColumns = new ArrayList<>(columnOrigins.keySet());
                for (int j = 0; j < fromScopeColumns.size(); j++) {
                    String columnName = fromScopeColumns.get(j);
                    // Example: tables holding id, name and id give id, name, id(1), and a third id
                    // becomes id(2). The stored count is used as the suffix and then incremented.
                    if (columnTimes.containsKey(columnName)) {
                        int time = columnTimes.get(columnName);
                        columnTimes.put(columnName, time + 1);
                        columnName = columnName + "(" + time + ")";
                    } else {
                        columnTimes.put(columnName, 1);
                    }
                    // These items carry no node position, unlike the scan and project expansions.
                    BaseSelectItem baseSelectItem = createSingleColumn(null, columnName);
                    replaceAllColumns.add(baseSelectItem);
                }
            }
        }
        // A prefixed star such as t1.* emits only that table's columns as qualified identifiers.
        // Column id becomes identifier id with prefix list [t1] and position text t1.id; a prefix
        // with no columns adds nothing.
        Map<String, ExpressionOrigin> columnOrigins = rowMap.get(allColumn.getPrefix());
        if (!Objects.isNull(columnOrigins) && columnOrigins.size() > 0) {
            List<String> fromScopeColumns = new ArrayList<>(columnOrigins.keySet());
            for (int j = 0; j < fromScopeColumns.size(); j++) {
                String text = allColumn.getPrefix() + "." + fromScopeColumns.get(j);
                List<String> prefixList = new ArrayList<>();

                prefixList.add(allColumn.getPrefix());
                IdentifierExpression columnIdentifier = new IdentifierExpression(null,
                        ExpressionType.IDENTIFIER, fromScopeColumns.get(j), prefixList);
                NodePosition position = new NodePosition(0, 0, text);
                BaseSelectItem baseSelectItem = new SingleColumn(position, columnIdentifier, null);
                replaceAllColumns.add(baseSelectItem);
            }
        }
    }

    public static void replaceAllColumnsFromUnionScope(UnionScope unionScope, AllColumns allColumn,
                                                 List<BaseSelectItem> replaceAllColumns) {
        // A union's columns are taken from its first branch only.
        replaceAllColumnsFromBaseScope(unionScope.getChildren().get(0), allColumn, replaceAllColumns);
    }

    /**
     * Builds an unqualified identifier select item with no alias; the item and its expression
     * share the same position.
     */
    public static SingleColumn createSingleColumn(NodePosition position, String name) {
        BaseExpression baseExpression = new IdentifierExpression(position, ExpressionType.IDENTIFIER, name);
        return new SingleColumn(position, baseExpression, null);
    }

    /**
     * Only ProjectScope and UnionScope inputs produce columns; any other scope yields an empty
     * list.
     */
    public static List<CreationColumn> getCreationColumnsFromQueryScope(BaseScope queryScope,
                                                                        ParserOptions parserOptions) {
        List<CreationColumn> creationColumns = Lists.newArrayList();
        ProjectScope projectScope;
        if (queryScope instanceof ProjectScope) {
            projectScope = (ProjectScope) queryScope;
        } else if (queryScope instanceof UnionScope) {
            projectScope = getProjectScopeFromUnionScope((UnionScope) queryScope);
        } else {
            return creationColumns;
        }
        creationColumns = projectScope.getSelect().getSelectItems().stream().map(item -> {
            // Each select item is cast to SingleColumn, so a star item still in the list makes
            // this throw ClassCastException.
            SingleColumn singleColumn = (SingleColumn) item;
            BaseExpression expression = singleColumn.getExpression();
            String name;
            // The name is the alias if there is one, else the last part of a bare or cast
            // identifier, so CAST(t.a AS INT) gives a. Any other expression gets a fresh random
            // UUID as its name.
            if (Objects.nonNull(singleColumn.getAlias())) {
                name = singleColumn.getAlias().getName();
            } else {
                if (expression instanceof IdentifierExpression) {
                    name = ((IdentifierExpression) expression).getLastPartName();
                } else if (expression instanceof CastExpression) {
                    CastExpression castExpression = (CastExpression) expression;
                    if (castExpression.getExpression() instanceof IdentifierExpression) {
                        name = ((IdentifierExpression) castExpression.getExpression()).getLastPartName();
                    } else {
                        name = UUID.randomUUID().toString();
                    }
                } else {
                    name = UUID.randomUUID().toString();
                }
            }
            // The chosen name is unquoted when needed and then case-folded according to the
            // options.
            return new CreationColumn(caseSensitive(InternalSqlUtils.unquoteIfNeed(name), parserOptions));
        }).collect(Collectors.toList());
        return creationColumns;
    }

    /**
     * Descends through the first child of nested unions until a ProjectScope is found; a first
     * child of any other type throws RuntimeException.
     */
    private static ProjectScope getProjectScopeFromUnionScope(UnionScope unionScope) {
        if (unionScope.getChildren().get(0) instanceof ProjectScope) {
            return (ProjectScope)unionScope.getChildren().get(0);
        } else if (unionScope.getChildren().get(0) instanceof UnionScope) {
            return getProjectScopeFromUnionScope((UnionScope)unionScope.getChildren().get(0));
        }
        throw new RuntimeException("wrong union scope struct");
    }

    /**
     * Lower-cases using the default locale unless case-sensitive mode is on, so OrderId becomes
     * orderid.
     */
    public static String caseSensitive(String text, ParserOptions parserOptions) {
        if (parserOptions.getCaseSensitiveMode()) {
            return text;
        } else {
            return text.toLowerCase();
        }
    }

}
