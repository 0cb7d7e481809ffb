/*
 * Helpers for directed graph data: flipping edges in place, and stepwise walks over the vertices.
 * Each walk feeds the current candidate vertices to a caller-supplied traverse operator and
 * narrows the result with a filter. A walk stops on an empty step, on a step with nothing new, or
 * after MAX_STEPS rounds. A visited set keeps a vertex from being expanded again. The two walks
 * differ in whether they collect the vertices the filter keeps or the ones it drops.
 */
package com.rallavex.bigmeta.service.utils;

import com.rallavex.aleph.core.mapper.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.apache.commons.collections4.CollectionUtils;

public final class GraphUtil {

    /**
     * Upper bound on traversal rounds: a walk stops after 50 expansions even if the operator keeps
     * returning new vertices.
     */
    static final int MAX_STEPS = 50;

    /**
     * [A->B,C->D] => [B->A,D->C]
     *
     * @param edgeList 边数据
     *
     * @return 反转后的边数据
     */
    public static List<Model.E<Object, String, String>> reverseEdges(List<Model.E<Object, String, String>> edgeList) {
        if (CollectionUtils.isEmpty(edgeList)) {
            return edgeList;
        }
        // Each edge is swapped in place, so the returned list is the input object and anyone
        // holding it sees the reversed edges.
        edgeList.forEach(GraphUtil::reverseEdge);
        return edgeList;
    }

    /**
     * A->B => B->A
     *
     * @param edge 边数据
     */
    public static void reverseEdge(Model.E<Object, String, String> edge) {
        // Both endpoints are read before either setter runs; otherwise the first setter would
        // overwrite the value the second one needs.
        String src = edge.src();
        String dst = edge.dst();
        edge.setDst(src);
        edge.setSrc(dst);
    }

    public static List<String> collectVertices(Collection<String> candidateVertices,
                                               UnaryOperator<Collection<String>> traverseOperator) {
        // The default filter copies each step into a new HashSet, which keeps every vertex, drops
        // duplicates and hands collectFilteredVertices a mutable set for its removeAll.
        return collectFilteredVertices(candidateVertices, traverseOperator, candidates -> new HashSet<>(candidates));
    }

    public static List<String> collectFilteredVertices(Collection<String> candidateVertices,
                                                       UnaryOperator<Collection<String>> traverseOperator,
                                                       UnaryOperator<Collection<String>> traverseFilter) {
        List<String> collectDstVertexList = new ArrayList<>();
        Set<String> visitedCandidateSet = new HashSet<>();
        // Collects the vertices the filter keeps, and these become the next round's input.
        // Example: start {A}, operator gives {B,C}, filter keeps {B}: B is collected, {B,C} is
        // marked visited, and the next round expands only B.
        for (int i = 0; i < MAX_STEPS; i++) {
            // 遍历
            Collection<String> nextCandidateList= traverseOperator.apply(candidateVertices);
            if (CollectionUtils.isEmpty(nextCandidateList)) {
                // 已经到头了，返回
                break;
            }
            // 先过滤，才有下面的check
            candidateVertices = traverseFilter.apply(nextCandidateList);

            // 走入环，返回
            candidateVertices.removeAll(visitedCandidateSet);
            // The removeAll above needs the filter to return a mutable collection; if nothing
            // unvisited remains, the walk has closed a cycle and stops.
            if (CollectionUtils.isEmpty(candidateVertices)) {
                break;
            }

            // 记录已经遍历到的候选集
            visitedCandidateSet.addAll(nextCandidateList);
            collectDstVertexList.addAll(candidateVertices);
        }
        return collectDstVertexList;
    }

    public static List<String> collectVertices(Collection<String> candidateVertices,
                                               UnaryOperator<Collection<String>> traverseOperator,
                                               UnaryOperator<Collection<String>> traverseFilter) {
        // 最终要收集的
        List<String> collectDstVertexList = new ArrayList<>();
        // 保证全局遍历的是唯一点集，防止出现数据倍增/走入环的问题
        Set<String> visitedCandidateSet = new HashSet<>();

        // Collects the vertices the filter drops and walks the kept ones further. Example: start
        // {A}, operator gives {B,C}, filter keeps {B}: visited becomes {B,C}, C is collected and B
        // is expanded next. If the kept set ends up empty, every unvisited vertex of that round is
        // collected and the walk ends.
        for (int i = 0; i < MAX_STEPS; i++) {
            // 遍历后候选集
            Set<String> nextCandidateSet = new HashSet<>(traverseOperator.apply(candidateVertices));
            if (CollectionUtils.isEmpty(nextCandidateSet)) {
                // 空图，结束
                break;
            }

            // 先过滤，才有下面的check
            candidateVertices = traverseFilter.apply(nextCandidateSet);

            // 存在入度边，但是点集边在全局遍历中，要剔除
            // 情况一，剔除后为空，走入环，返回
            // 情况二，剔除了有普通点，即父点为标签点，子点为普通点时，需要剔除，防止数据倍增
            candidateVertices.removeAll(visitedCandidateSet);
            // 防止环/数据倍增
            nextCandidateSet.removeAll(visitedCandidateSet);

            // 不存在入度的边
            if (CollectionUtils.isEmpty(candidateVertices)) {
                // 终点是存在多入度，导致沿着一条入度为0的边走到此点
                collectDstVertexList.addAll(nextCandidateSet);
                // 已经到头了，返回
                break;
            }

            // 记录已经遍历到的候选集
            visitedCandidateSet.addAll(nextCandidateSet);

            // 剩余点集，即为收集的目标点
            nextCandidateSet.removeAll(candidateVertices);
            collectDstVertexList.addAll(nextCandidateSet);
        }
        return collectDstVertexList;
    }

    /**
     * hide
     */
    private GraphUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
