/*
 * Turns a join scope into a nested data collection tree by folding its child scopes from left to
 * right, one join condition at a time. accept resolves each child through the shared
 * ScopeVisitorFactory, which dispatches on the child's class, so joins over subqueries or other
 * joins recurse. doJoinTraverse combines the tree built so far with the next child according to
 * the join type, wrapping intersections or unions in a SelectionDataOpColl whose conditions come
 * from ExpressionVisitorFactory. A null join type or a side that cannot be resolved makes the
 * whole result null.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.rallavex.bigmeta.biz.datacoll.visitor.expression.ExpressionVisitorContext;
import com.rallavex.bigmeta.biz.datacoll.visitor.expression.ExpressionVisitorFactory;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.IntersectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.SelectionDataOpColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.UnionDataOpColl;
import com.rallavex.bigmeta.parse.ast.expression.BaseExpression;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.JoinScope;
import com.rallavex.bigmeta.parse.ast.selectClause.JoinOn;
import com.rallavex.bigmeta.parse.enums.JoinType;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <pre>
 * 处理连接子查询
 *
 * join_on_list.size = scope.children.size-1
 *
 * 1.内连接 inner_join
 * 左右两边先交集，再按 join 条件过滤
 *
 * 2.全连接 full_join、cross_join
 * 直接 ||
 *
 * 3.左右连接 right join、left join、左 semi join
 * 被保留一侧与左右并集做交集，再按 join 条件过滤
 *
 * 4.其他类型的 join
 * 左右并集，再按 join 条件过滤
 * </pre>
 */
public class JoinScopeVisitor implements BaseScopeVisitor {


    private static final Logger log = LoggerFactory.getLogger(JoinScopeVisitor.class);

    private final ScopeVisitorFactory scopeVisitorFactory;

    private final ExpressionVisitorFactory expressionVisitorFactory;

    /**
     * ScopeVisitorFactory passes itself in here during its init, so child scopes come back through
     * the same registry.
     */
    public JoinScopeVisitor(ScopeVisitorFactory scopeVisitorFactory, ExpressionVisitorFactory expressionVisitorFactory) {
        this.scopeVisitorFactory = scopeVisitorFactory;
        this.expressionVisitorFactory = expressionVisitorFactory;
    }

    @Override
    public BaseDataColl accept(BaseScope scope, ScopeVisitorContext context) {
        if (!(scope instanceof JoinScope)) {
            return null;
        }
        JoinScope joinScope = (JoinScope) scope;
        List<JoinOn> joinOnList = joinScope.getJoinOnList();
        List<BaseScope> childScopeList = joinScope.getChildren();
        // Exactly one join condition is required between each adjacent pair of children, so 3
        // children need 2 JoinOn entries; any mismatch, or an empty list, yields null rather than
        // a partial tree.
        if (CollectionUtils.isEmpty(joinOnList) || CollectionUtils.isEmpty(childScopeList)
                || joinOnList.size() != (childScopeList.size() - 1)) {
            return null;
        }

        //多个join on 转化为多层嵌套的 dataColl，traverse 通过左右两边的 dataColl 连接得到父 dataColl
        //左边初值是 scope 的左边的子scope
        boolean legitimate = true;
        BaseDataColl leftDataColl = null;
        // Iteration i pairs condition i with child i+1; for children A, B, C and conditions j1, j2
        // the result is doJoinTraverse(doJoinTraverse(A, B, j1), C, j2).
        for (int i = 0; i < joinOnList.size(); i++) {
            JoinOn joinOn = joinOnList.get(i);
            JoinType joinType = joinOn.getJoinType();
            if (null == joinType) {
                log.warn("joinType is null,not legitimate");
                legitimate = false;
                break;
            }

            //获取左边的dataColl
            if (null == leftDataColl) {
                // The first child is resolved only on the first iteration; after that leftDataColl
                // holds the accumulated tree, and a null result has already broken out of the
                // loop.
                leftDataColl = scopeVisitorFactory.accept(childScopeList.get(0), context);
            }
            //获取右边的dataColl
            BaseDataColl rightDataColl = scopeVisitorFactory.accept(childScopeList.get(i + 1), context);

            // A right child that resolves to null is not skipped: doJoinTraverse returns null and
            // the whole join is abandoned.
            leftDataColl = doJoinTraverse(leftDataColl, rightDataColl, joinType, context, joinOn.getExpression());
            if (null == leftDataColl) {
                legitimate = false;
                break;
            }
        }

        // Returning null here discards whatever tree was built before the failing step.
        if (!legitimate) {
            log.warn("legitimate is false");
            return null;
        }
        return leftDataColl;
    }

    /**
     * 对左右两边的 dataOp 根据 join 类型 做连接
     *
     * @param left       左边
     * @param right      右边
     * @param joinType   join 类型
     * @param context    上下文
     * @param expression join 条件
     * @return 生成的 dataOp
     */
    private BaseDataColl doJoinTraverse(BaseDataColl left, BaseDataColl right, JoinType joinType,
                                        ScopeVisitorContext context, BaseExpression expression) {

        // Either side being null ends this join step with null, which accept treats as failure.
        if (null == left || right == null) {
            log.warn("left or right dataColl is null");
            return null;
        }

        //(1) 内连接，先交集，再过滤
        if (joinType == JoinType.INNER_JOIN) {
            // Inner join: the intersection of both sides, then the join expression is applied as
            // the selection's conditions.
            IntersectionDataOpColl intersectionDataOpColl = new IntersectionDataOpColl(Lists.newArrayList(left, right));
            return new SelectionDataOpColl(intersectionDataOpColl, expressionVisitorFactory.accept(expression, new ExpressionVisitorContext(context)));
        }

        //(2) 直接 || 的情况
        if (joinType == JoinType.FULL_JOIN || joinType == JoinType.CROSS_JOIN) {
            // For full and cross joins the join expression is never visited, so the result carries
            // no conditions.
            return new UnionDataOpColl(Lists.newArrayList(left, right));
        }

        //(3) 左/右连接
        boolean isLeftRightJoin = (joinType == JoinType.LEFT_JOIN || joinType == JoinType.LEFT_SEMI_JOIN
                || joinType == JoinType.RIGHT_JOIN);
        if (isLeftRightJoin) {
            //构造一个交集: 被保留的一侧与左右两边的并集
            UnionDataOpColl unionDataOpColl = new UnionDataOpColl(Lists.newArrayList(left, right));
            // LEFT_JOIN and LEFT_SEMI_JOIN keep the left side; only RIGHT_JOIN keeps the right
            // side.
            IntersectionDataOpColl intersectionDataOpColl = new IntersectionDataOpColl();
            if (joinType == JoinType.RIGHT_JOIN) {
                //深拷贝，避免与并集中的节点共享同一对象
                intersectionDataOpColl.addChildren(Lists.newArrayList(right.deepCopy(), unionDataOpColl));
            } else {
                intersectionDataOpColl.addChildren(Lists.newArrayList(left.deepCopy(), unionDataOpColl));
            }
            // The conditions filter the intersection of the kept side with the union of both
            // sides.
            return new SelectionDataOpColl(intersectionDataOpColl, expressionVisitorFactory.accept(expression, new ExpressionVisitorContext(context)));

        }

        //(4)其他类型的join，先并集，再过滤
        UnionDataOpColl unionDataOpColl = new UnionDataOpColl(Lists.newArrayList(left, right));
        // Every JoinType not matched above falls through to this union-then-filter branch.
        return new SelectionDataOpColl(unionDataOpColl, expressionVisitorFactory.accept(expression, new ExpressionVisitorContext(context)));
    }

    @Override
    public String acceptKey() {
        // The key is the fully qualified class name, which is what ScopeVisitorFactory computes
        // from the scope's runtime class.
        return JoinScope.class.getName();
    }
}
