/*
 * Expands relations of entity guids through caller-supplied lookup functions, either in two fixed
 * hops or by recursively following targets that the temp-table rule function picks out. Each
 * recursive walk starts with a fresh traversed-guid cache and level 0. buildRequestCollection
 * filters every request against that shared cache and adds the new guids to it, so no guid is
 * looked up twice in one walk. A level check throws once recursion goes deeper than
 * MAX_EXPANSION_LEVEL.
 */
package com.rallavex.bigmeta.atlas.utils;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.rule.TempTableRuleRequest;
import com.rallavex.bigmeta.common.constants.BizConstants;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

@Slf4j
public class TraverseAtlasEntityUtil {
	/**
	 * Returns the relation map built by the chained walk, in which temp-table targets found at
	 * each level are handed to replaceTarget along with their own sub-relations.
	 */
	public static Map<String, Set<String>> traverseEntityCrossTempMap(Long tenantId,
			Collection<String> guidCollection,
			Function<Collection<String>, AtlasRelationModel> relationOpt,
			Function<TempTableRuleRequest, Set<String>> takeTempOpt){
		return TraverseAtlasEntityUtil
				.doTraverseEntityCrossTempChain(tenantId, guidCollection, relationOpt, takeTempOpt,
						Sets.newHashSet(), 0).relations();
	}

	/**
	 * Flat variant: returns one set of related guids, with temp guids swapped for whatever their
	 * own lookups yield.
	 */
	public static Set<String> traverseEntityCrossTempSet(Long tenantId,
			Collection<String> guidCollection,
			Function<Collection<String>, Set<String>> relationOpt,
			Function<TempTableRuleRequest, Set<String>> takeTempOpt) {
		return TraverseAtlasEntityUtil
				.doTraverseEntityCrossTempSet(tenantId, guidCollection, relationOpt, takeTempOpt, Sets.newHashSet(), 0);
	}

	public static AtlasRelationModel traverseEntityTwice(Collection<String> entityGuidCollection,
			Function<Collection<String>, AtlasRelationModel> firstTraverseOpt,
			Function<Collection<String>, AtlasRelationModel> secondTraverseOpt) {
		//第一次遍历
		AtlasRelationModel firstRelation = firstTraverseOpt.apply(entityGuidCollection);
		// A missing or empty first result yields an empty model, not null.
		if (null == firstRelation || firstRelation.isEmpty()) {
			return new AtlasRelationModel();
		}

		//获取第一次遍历的结果
		Set<String> targetGuidSet = firstRelation.allTargetGuids();
		// Without targets there is nothing to look up in the second hop, so the first result is
		// returned unchanged.
		if (CollectionUtils.isEmpty(targetGuidSet)) {
			return firstRelation;
		}

		//第二次遍历
		AtlasRelationModel secondRelation = secondTraverseOpt.apply(targetGuidSet);
		// An empty second hop discards the first result as well and returns an empty model.
		if (null == secondRelation || secondRelation.isEmpty()) {
			return new AtlasRelationModel();
		}
		firstRelation.replaceTarget(targetGuidSet, secondRelation.relations());
		return firstRelation;
	}

	/**
	 * Like traverseEntityTwice, but only targets that GuidUtil accepts for taskGuid reach the
	 * second hop. Every early exit returns an empty map.
	 */
	public static Map<String, Set<String>> traverseEntityInTask(String taskGuid,
			Collection<String> guidCollection,
			Function<Collection<String>, AtlasRelationModel> firstRelationOpt,
			Function<Collection<String>, AtlasRelationModel> secondRelationOpt) {
		//第一次遍历
		AtlasRelationModel firstRelation = firstRelationOpt.apply(guidCollection);
		if (null == firstRelation || firstRelation.isEmpty()) {
			return Collections.emptyMap();
		}

		//获取第一次遍历的结果
		Set<String> targetGuidSet = firstRelation.allTargetGuids();
		if (CollectionUtils.isEmpty(targetGuidSet)) {
			return Collections.emptyMap();
		}

		//区分taskGuid
		Set<String> entityGuidInTaskSet = Sets.newHashSet();
		Set<String> entityGuidNotInTaskSet = Sets.newHashSet();
		for (String targetGuid : targetGuidSet) {
			if (GuidUtil.isEntityInTask(targetGuid, taskGuid)) {
				entityGuidInTaskSet.add(targetGuid);
				continue;
			}
			entityGuidNotInTaskSet.add(targetGuid);
		}
		if (CollectionUtils.isEmpty(entityGuidInTaskSet)) {
			return Collections.emptyMap();
		}
		// Drops out-of-task targets from the first model so the returned map holds only task
		// entities.
		firstRelation.deleteTarget(entityGuidNotInTaskSet);

		//第二次遍历
		AtlasRelationModel secondRelation = secondRelationOpt.apply(entityGuidInTaskSet);
		if (null == secondRelation || secondRelation.isEmpty()) {
			return Collections.emptyMap();
		}
		firstRelation.replaceTarget(entityGuidInTaskSet, secondRelation.relations());
		return firstRelation.relations();
	}

	/**
	 * level counts recursion depth. Levels 0 through MAX_EXPANSION_LEVEL run, and the next call
	 * throws before any lookup.
	 */
	private static AtlasRelationModel doTraverseEntityCrossTempChain(Long tenantId,
			Collection<String> guidCollection,
			Function<Collection<String>, AtlasRelationModel> relationOpt,
			Function<TempTableRuleRequest, Set<String>> takeTempOpt,
			Set<String> traversedCache,
			int level) {
		if (level > BizConstants.MAX_EXPANSION_LEVEL) {
			throw new BigMetaException(BizErrorCode.TRAVERSE_LEVEL_TOO_LARGE);
		}
		// Guids already in traversedCache are skipped, so the same temp guids reached twice
		// produce an empty request and end that branch.
		Set<String> requestCollection = buildRequestCollection(guidCollection,
				traversedCache);
		if (CollectionUtils.isEmpty(requestCollection)) {
			return new AtlasRelationModel();
		}

		Pair<AtlasRelationModel, Set<String>> traverseCrossTempResult = doTraverseEntityCrossTemp(
				tenantId,
				requestCollection, relationOpt, takeTempOpt);
		// A null pair means relationOpt gave nothing for this level.
		if (null == traverseCrossTempResult) {
			return new AtlasRelationModel();
		}
		AtlasRelationModel atlasRelationModel = traverseCrossTempResult.getLeft();
		Set<String> nextRequestGuidSet = traverseCrossTempResult.getRight();
		if (CollectionUtils.isEmpty(nextRequestGuidSet)) {
			return atlasRelationModel;
		}

		// Recurses on the temp targets only, reusing the same cache so guids seen at earlier
		// levels are not requested again.
		AtlasRelationModel subRelationModel = doTraverseEntityCrossTempChain(tenantId,
				nextRequestGuidSet, relationOpt, takeTempOpt,traversedCache, level + 1);
		// When the temp targets lead nowhere, they are deleted from this level's model rather than
		// left as dead ends.
		if(subRelationModel.isEmpty()){
			log.warn("subResult is empty but tempGuidSet is not empty,tempGuidSet:{}, guidCollection:{}", JSON.toJSONString(nextRequestGuidSet), JSON.toJSONString(guidCollection));
			atlasRelationModel.deleteTarget(nextRequestGuidSet);
			return atlasRelationModel;
		}

		atlasRelationModel.replaceTarget(nextRequestGuidSet, subRelationModel.relations());
		return atlasRelationModel;
	}


	/**
	 * Looks up the relations and then asks takeTempOpt which of all the targets count as temp
	 * tables. Returns null if the lookup is null or empty; the temp set itself may be empty.
	 */
	public static Pair<AtlasRelationModel, Set<String>> doTraverseEntityCrossTemp(Long tenantId,
			Collection<String> guidCollection,
			Function<Collection<String>, AtlasRelationModel> relationOpt,
			Function<TempTableRuleRequest, Set<String>> takeTempOpt){
		AtlasRelationModel atlasRelationModel = relationOpt.apply(guidCollection);
		if (null == atlasRelationModel || atlasRelationModel.isEmpty()) {
			return null;
		}
		Set<String> tempGuidSet = takeTempOpt.apply(new TempTableRuleRequest(tenantId,atlasRelationModel.allTargetGuids()));
		return Pair.of(atlasRelationModel, tempGuidSet);
	}

	/**
	 * Example: relationOpt gives {B, T} and takeTempOpt marks {T}. T is removed, its lookup gives
	 * {C}, and the result is {B, C}.
	 */
	private static Set<String> doTraverseEntityCrossTempSet(Long tenantId, Collection<String> guidCollection,
			Function<Collection<String>, Set<String>> relationOpt,
			Function<TempTableRuleRequest, Set<String>> takeTempOpt,
			Set<String> traversedCache,
			int level) {
		if (level > BizConstants.MAX_EXPANSION_LEVEL) {
			throw new BigMetaException(BizErrorCode.TRAVERSE_LEVEL_TOO_LARGE);
		}
		Set<String> requestCollection = buildRequestCollection(guidCollection,
				traversedCache);
		if (CollectionUtils.isEmpty(requestCollection)) {
			return Collections.emptySet();
		}



		//调用接口
		Set<String> relationGuidSet = relationOpt.apply(requestCollection);
		if (CollectionUtils.isEmpty(relationGuidSet)) {
			return Collections.emptySet();
		}

		Set<String> tempGuidSet = takeTempOpt.apply(new TempTableRuleRequest(tenantId,relationGuidSet));
		// Without temp guids, the lookup result is final.
		if (CollectionUtils.isEmpty(tempGuidSet)) {
			return relationGuidSet;
		}

		// Mutates the set returned by relationOpt in place; that same set becomes the return
		// value.
		relationGuidSet.removeAll(tempGuidSet);
		//递归遍历临时表的关联
		Set<String> subResult = doTraverseEntityCrossTempSet(tenantId,tempGuidSet, relationOpt, takeTempOpt,
					traversedCache, level + 1);
		// If the temp guids resolve to nothing, they stay removed and only the non-temp guids are
		// returned.
		if(CollectionUtils.isEmpty(subResult)){
			log.warn("subResult is empty but tempGuidSet is not empty,tempGuidSet:{}, guidCollection:{}", JSON.toJSONString(tempGuidSet), JSON.toJSONString(guidCollection));
			return relationGuidSet;
		}

		relationGuidSet.addAll(subResult);
		return relationGuidSet;
	}

	/**
	 * Returns only the guids not yet in traversedCache and records them there as a side effect.
	 * Duplicates in the input collapse because the result is a set.
	 */
	private static Set<String> buildRequestCollection(Collection<String> guidCollection,
			Set<String> traversedCache) {
		Set<String> requestCollection = Sets.newHashSet();
		// With an empty cache, nothing can be filtered, so all input guids are taken and cached in
		// one step.
		if (CollectionUtils.isEmpty(traversedCache)) {
			requestCollection.addAll(guidCollection);
			traversedCache.addAll(guidCollection);
		} else {
			for (String guid : guidCollection) {
				if (traversedCache.contains(guid)) {
					continue;
				}
				requestCollection.add(guid);
				traversedCache.add(guid);
			}
		}
		return requestCollection;
	}


}
