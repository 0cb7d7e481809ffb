package com.rallavex.bigmeta.parse.ast.scope;

import com.rallavex.bigmeta.parse.ast.BaseNode;
import com.rallavex.bigmeta.parse.ast.NodePosition;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.visitor.BaseScopeVisitor;
import com.rallavex.bigmeta.parse.ast.trace.ExpressionOrigin;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Table;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import org.apache.commons.collections4.MapUtils;

/**
 * Scopes form a tree. addChild and addChildren keep at most one entry in a child's parent list and
 * then fill this scope's holdColumns from the new children.
 */
@SuppressWarnings("Guava")
public abstract class BaseScope extends BaseNode implements Cloneable {

    public static final String EMPTY_ALIAS = "";

    /**
     * this BaseScope´s parent. need clear when other scope is calling addChild().
     */
    @Getter
    private final List<BaseScope> parent = Lists.newArrayList();

    /**
     * this BaseScope´s children.
     */
    @Getter
    private final List<BaseScope> children = Lists.newArrayList();

    /**
     * store the sql type of this BaseScope
     */
    @Getter
    protected SqlType sqlType;

    @Setter
    @Getter
    protected boolean assignedScope;

    @Setter
    @Getter
    public String withName;

    /**
     * alias of this scope
     */
    @Setter
    @Getter
    protected String alias;

    /**
     * Table<rowIndex: alias, columnIndex: fieldName, value: expressionOrigin>
     */
    @Getter
    protected Table<String, String, ExpressionOrigin> holdColumns = HashBasedTable.create();

    public BaseScope(NodePosition nodePosition) {
        super(nodePosition);
    }

    public abstract <R, C> R accept(BaseScopeVisitor<R, C> visitor, C context);

    public abstract void fillInHoldColumns(BaseScope... childScope);

    public abstract List<BaseExpression> collectExpressions();

    /**
     * update children´s parent to this BaseSope.
     *
     * @param child collection contains children need to be added
     */
    public void addChildren(Collection<BaseScope> child) {
        // The parent link is set before fillInHoldColumns runs. An empty collection still calls
        // fillInHoldColumns with a zero-length array, which single-child scopes reject.
        child.forEach(baseScope -> {
            baseScope.parent.clear();
            baseScope.parent.add(this);
        });
        children.addAll(child);
        //fill in hold fields whenever add new children
        fillInHoldColumns(child.toArray(new BaseScope[0]));
    }


    /**
     * update childScope´s parent to this BaseScope
     *
     * @param baseScope BaseScope need to be added
     */
    public void addChild(BaseScope baseScope) {
        // The child is linked both ways before filling, so if fillInHoldColumns throws, the link
        // stays in place.
        children.add(baseScope);
        baseScope.parent.clear();
        baseScope.parent.add(this);
        //fill in hold fields whenever add new children
        fillInHoldColumns(baseScope);
    }

    /**
     * The row key is the alias, or "" when alias is null, because HashBasedTable rejects null
     * keys. Putting the same field again replaces the earlier origin.
     */
    public void addHoldColumn(String field, ExpressionOrigin expressionOrigin) {
        this.holdColumns.put(Objects.nonNull(alias) ? alias : EMPTY_ALIAS, field, expressionOrigin);
    }

    /**
     * return OriginalColumn of holdFields in this BaseScope
     *
     * @return List<OriginalColumn>
     */
    public List<OriginalColumn> getOriginalColumns() {
        List<OriginalColumn> originalColumns = Lists.newArrayList();
        // Null origins are skipped. The original columns from every row are concatenated without
        // removing duplicates.
        holdColumns.values().stream().filter(Objects::nonNull).map(ExpressionOrigin::getMergedOriginalList).forEach(originalColumns::addAll);
        return originalColumns;
    }


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    /**
     * Renaming only changes something when newAlias is non-null and differs from the current
     * alias.
     */
    protected void resetAlias(String newAlias) {
        //  1. newAlias is null => newAlias do not modify
        //  2. equals => do not modify
        //  3. reset alias
        if (Objects.isNull(newAlias) || newAlias.equals(alias)) {
            return;
        }

        //  move the hold columns of the old alias row to the new alias row
        Map<String, ExpressionOrigin> row = new HashMap<>(holdColumns.row(Objects.nonNull(alias) ? alias : EMPTY_ALIAS));
        if (MapUtils.isNotEmpty(row)) {
            holdColumns.clear();
            row.keySet().forEach(x -> holdColumns.put(newAlias, x, row.get(x)));
        }
        // The alias changes even when the old row held no columns.
        this.alias = newAlias;
    }
}
