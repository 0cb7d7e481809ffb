package com.rallavex.bigmeta.parse.ast.trace;

import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * 记录表达式的别名血缘(lineage)
 * <p>
 * aliasListInChildScope: 别名关联集合(如: a+b AS c，a 与 c 集合，b 与 c 集合
 * <p>
 * mergedOriginalList: 合并后的原始字段，即原始字段集合(彼此处于相同或不同的表达式之间)
 * (1) 相同的线，如select a + a。产生了a:c, a:c
 * (2) 不同线，如select a+b as c,a as c2。产生了a: c, b:c。
 * mergedOriginalList 允许重复值。
 * 相同的表达式产生重复值,如select a+a as c，产生的数据是a:c,a:c。
 * 不同表达式之间会产生重复值，如：select a, a,产生a, a。
 * 多线连接，同样产生重复值,如select a+b as c, a as c2，产生a:c,b:c,a:c2
 * <p>
 * eg:
 * <pre>
 *     select max(l_partkey)+min(l_orderkey),max(l_partkey),l_orderkey
 *     from lineitem l
 *     where l_shipdate > "2022-01-01"
 * </pre>
 * {
 * // max(l_partkey)+min(l_orderkey)
 * aliasListInChildScope: <br>
 * max(l_partkey): [col1]<br>
 * min(l_orderkey): [col1]<br>
 * mergedOriginalList: [l_partkey:col1, l_orderkey:col1]<br>
 * }
 * {
 * // max(l_partkey)
 * aliasListInChildScope: <br>
 * mergedOriginalList: [l_partkey:col2]<br>
 * }<br>
 * {
 * // l_orderkey
 * aliasListInChildScope: <br>
 * mergedOriginalList: [l_orderkey:l_orderkey]<br>
 * }
 * </p>
 */
@Getter
@EqualsAndHashCode
@ToString
public class ExpressionOrigin {

    /**
     * Shared instance behind empty(). Its map and list are immutable, so callers must not try to
     * add to the collections of an origin obtained here.
     */
    private static final ExpressionOrigin EMPTY = new ExpressionOrigin(ImmutableMap.of(), ImmutableList.of());
    /**
     * 原始字段与别名关联集合
     * <br>
     * Scope:  当前表达式父级 selectQuery 或 selectQueryGroup 的子查询语句或子查询语句组
     * <br>
     * Set<String>: alias 字段别名
     */
    private final Map<BaseScope, Set<String>> aliasListInChildScope;

    /**
     * 合并后的原始字段集合，即原始字段集合
     */
    private final List<OriginalColumn> mergedOriginalList;

    /**
     * Keeps the given map and list as they are, without copying. Later changes by the caller show
     * through. Equality and hash code cover both fields, so two origins built from equal
     * collections are equal.
     */
    public ExpressionOrigin(Map<BaseScope, Set<String>> aliasListInChildScope, List<OriginalColumn> mergedOriginalList) {
        this.aliasListInChildScope = aliasListInChildScope;
        this.mergedOriginalList = mergedOriginalList;
    }

    public ExpressionOrigin(List<OriginalColumn> mergedOriginalList) {
        this(ImmutableMap.of(), mergedOriginalList);
    }

    public ExpressionOrigin(Map<BaseScope, Set<String>> aliasListInChildScope) {
        this(aliasListInChildScope, ImmutableList.of());
    }

    /**
     * Returns the same instance on every call. It equals any origin whose map and list are both
     * empty.
     */
    public static ExpressionOrigin empty() {
        return EMPTY;
    }

}
