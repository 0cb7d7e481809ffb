package com.rallavex.bigmeta.atlas.repository.utils;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Chains two edge lookups into one relation model; for example, a first hop [t1 -> s1] and a
 * second hop [s1 -> t2] give [t1 -> t2].
 */
public class AtlasRelationRepositoryUtils {

    /**
     * 双层遍历关系
     *  第一层遍历 [a -> b]
     *  第二层遍历 [b -> c]
     *  结果 [a -> c]
     * @param guidCollection            待遍历的GUID集合
     * @param firstTraverseOpt          第一层遍历
     * @param secondTraverseOpt         第二层遍历
     */
    public static AtlasRelationModel doTraverseTwice(Collection<String> guidCollection,
        Function<Collection<String>, List<Model.E<Object, String, String>>> firstTraverseOpt,
        Function<Collection<String>, List<Model.E<Object, String, String>>> secondTraverseOpt) {
        // 第一层，表 -> SQL
        List<Model.E<Object, String, String>> firstEdgeList = firstTraverseOpt.apply(guidCollection);
        // With no first-hop edges there is nothing to chain, so an empty model is returned and the
        // second lookup is never called.
        if (CollectionUtils.isEmpty(firstEdgeList)) {
            return new AtlasRelationModel();
        }

        // 第一层，表 -> SQL 的关系
        AtlasRelationModel result = AtlasRelationConvert.fromDO(firstEdgeList);
        // 第一层，SQL GUID集合
        Set<String> targetGuidSet = result.allTargetGuids();
        // Edges exist but give no target GUIDs, so the second hop has no input and the first-hop
        // model is returned as it is.
        if (CollectionUtils.isEmpty(targetGuidSet)) {
            return result;
        }

        // 第二层，SQL -> 表
        List<Model.E<Object, String, String>> secondEdgeList = secondTraverseOpt.apply(targetGuidSet);
        // Without any second-hop edges no a -> c pair can be formed, so the partial a -> b result
        // is dropped.
        if (CollectionUtils.isEmpty(secondEdgeList)) {
            return new AtlasRelationModel();
        }

        // 第二层，SQL -> 表 的关系
        AtlasRelationModel subRelationModel = AtlasRelationConvert.fromDO(secondEdgeList);

        // 第二层，SQL -> 表 的关系替换到 第一层，表 -> SQL 的关系
        result.replaceTarget(targetGuidSet, subRelationModel.relations());

        return result;
    }

}
