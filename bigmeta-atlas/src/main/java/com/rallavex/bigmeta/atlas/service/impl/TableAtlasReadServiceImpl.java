/*
 * Answers table lineage queries for a tenant: which tables feed or are fed by given tables,
 * directly or indirectly through SQL, which tasks and SQL statements output or read them, their
 * columns, and their details. Every public method first checks for a non-null tenant id and a
 * non-empty guid collection, and some also check the direction, throwing BigMetaException on
 * failure. Each then asks a repository and usually turns the AtlasRelationModel into a
 * guid-to-guid-set map with AtlasRelationConvert.toDTO. Indirect table relations take two hops,
 * table to SQL and then SQL to table, in the private helpers at the end. The PierceTemp variants
 * hand those helpers and the rule chain's takeTableWhile to TraverseAtlasEntityUtil so lineage
 * continues past the nodes that rule chain selects.
 */
package com.rallavex.bigmeta.atlas.service.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.convert.TableAtlasConvert;
import com.rallavex.bigmeta.atlas.dto.TableAtlasDTO;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRepository;
import com.rallavex.bigmeta.atlas.rule.AtlasTempTableRuleChain;
import com.rallavex.bigmeta.atlas.service.TableAtlasReadService;
import com.rallavex.bigmeta.atlas.utils.TraverseAtlasEntityUtil;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class TableAtlasReadServiceImpl implements TableAtlasReadService {

    private static final Logger log = LoggerFactory.getLogger(TableAtlasReadServiceImpl.class);

    @Resource
    private TableAtlasRepository tableAtlasRepository;

    @Resource
    private TableAtlasRelationRepository tableAtlasRelationRepository;

    @Resource
    private SqlAtlasRelationRepository sqlAtlasRelationRepository;

    /**
     * Only used as a method reference, takeTableWhile, which is passed to TraverseAtlasEntityUtil
     * by the two PierceTemp methods.
     */
    @Resource
    private AtlasTempTableRuleChain atlasTempTableRuleChain;

    @Override
    public Map<String, Set<String>> traverseDirectTableRelation(Long tenantId,
                                                               Collection<String> tableGuidCollection,
                                                               DirectionEnum direction) {
        // Direction must be exactly OUTPUT or INPUT; null or any other enum value throws the same
        // parameter error as a missing tenant or empty guid collection.
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        // The tenant id takes part only in the check above; the relation repository is queried by
        // table guids and direction alone.
        AtlasRelationModel atlasRelationModel =
                tableAtlasRelationRepository.traverseDirectTableRelation(tableGuidCollection, direction);
        return AtlasRelationConvert.toDTO(atlasRelationModel);
    }

    @Override
    public Map<String, Set<String>> traverseIndirectTableRelation(Long tenantId,
                                                                 Collection<String> tableGuidCollection,
                                                                 DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        AtlasRelationModel atlasRelationModel;

        // The check above lets only OUTPUT or INPUT reach here, so the else branch always means
        // INPUT.
        if (DirectionEnum.OUTPUT == direction) {
            atlasRelationModel = traverseIndirectOutputTableRelation(tableGuidCollection);
        } else {
            atlasRelationModel = traverseIndirectInputTableRelation(tableGuidCollection);
        }

        return AtlasRelationConvert.toDTO(atlasRelationModel);
    }

    @Override
    public Map<String, Set<String>> traverseDirectTableRelationPierceTemp(Long tenantId,
                                                                         Collection<String> tableGuidCollection,
                                                                         DirectionEnum direction) {
        if (null == tenantId
                || CollectionUtils.isEmpty(tableGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // Passes the single-hop lookup for the chosen direction together with takeTableWhile; the
        // util's map is returned as is, without AtlasRelationConvert.
        if (DirectionEnum.OUTPUT == direction) {
            return TraverseAtlasEntityUtil.traverseEntityCrossTempMap(
                    tenantId,
                    tableGuidCollection,
                    this::traverseDirectOutputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        } else {
            return TraverseAtlasEntityUtil.traverseEntityCrossTempMap(
                    tenantId,
                    tableGuidCollection,
                    this::traverseDirectInputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        }
    }

    @Override
    public Map<String, Set<String>> traverseIndirectTableRelationPierceTemp(Long tenantId,
                                                                           Collection<String> tableGuidCollection,
                                                                           DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // Left holds the indirect relation model; right holds the guids that are handled below as
        // temp table nodes to be pierced or removed.
        Pair<AtlasRelationModel, Set<String>> traverseCrossTempPair;
        if (DirectionEnum.OUTPUT == direction) {
            traverseCrossTempPair = TraverseAtlasEntityUtil.doTraverseEntityCrossTemp(
                    tenantId,
                    tableGuidCollection,
                    this::traverseIndirectOutputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        } else {
            traverseCrossTempPair = TraverseAtlasEntityUtil.doTraverseEntityCrossTemp(
                    tenantId,
                    tableGuidCollection,
                    this::traverseIndirectInputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        }

        // A null pair from the util means there is nothing to report, so an empty map is returned
        // instead of calling the converter.
        if (null == traverseCrossTempPair) {
            return Collections.emptyMap();
        }

        AtlasRelationModel indirectRelation = traverseCrossTempPair.getLeft();
        Set<String> tempGuidSet = traverseCrossTempPair.getRight();

        // With no temp guids reported, the indirect relation needs no further piercing and is
        // converted directly.
        if (CollectionUtils.isEmpty(tempGuidSet)) {
            return AtlasRelationConvert.toDTO(indirectRelation);
        }

        // 根据临时表集合继续【直接依赖】血缘关系穿透
        Map<String, Set<String>> directRelation;
        // The temp guids become the new starting points, and the hop from them uses the direct
        // lookup in the same direction as the indirect hop, again crossing temp tables through
        // takeTableWhile.
        if (DirectionEnum.OUTPUT == direction) {
            directRelation = TraverseAtlasEntityUtil.traverseEntityCrossTempMap(
                    tenantId,
                    tempGuidSet,
                    this::traverseDirectOutputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        } else {
            directRelation = TraverseAtlasEntityUtil.traverseEntityCrossTempMap(
                    tenantId,
                    tempGuidSet,
                    this::traverseDirectInputTableRelation,
                    atlasTempTableRuleChain::takeTableWhile
            );
        }

        // 无穿透关系
        if (MapUtils.isEmpty(directRelation)) {
            // 删除临时表节点
            indirectRelation.deleteTarget(tempGuidSet);
            return AtlasRelationConvert.toDTO(indirectRelation);
        }

        // 在间接依赖关系中替换临时表依赖关系
        indirectRelation.replaceTarget(tempGuidSet, directRelation);
        // directRelation is keyed by the temp guids it was started from, which is what lets
        // replaceTarget match each temp node to what lies beyond it.
        return AtlasRelationConvert.toDTO(indirectRelation);
    }

    @Override
    public Map<String, Set<String>> tableOutputInTaskMap(Long tenantId, Collection<String> tableGuidCollection) {
        // Same checks as the other guid-only queries; the repository's task relation for the
        // tables is returned in map form.
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseTaskGuidByOutputTableRelation(tableGuidCollection)
        );
    }

    @Override
    public Set<String> tableOutputInTaskCollection(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // Set form of the query above, taken straight from a dedicated repository method with no
        // conversion.
        return tableAtlasRelationRepository.traverseTaskGuidByOutputTable(tableGuidCollection);
    }

    @Override
    public Map<String, Set<String>> traverseOutputSqlGuidMap(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseOutputSqlGuidRelation(tableGuidCollection)
        );
    }

    /**
     * Unlike the other set variants, this one has no dedicated repository call. It flattens the
     * map variant's values, so the keys are dropped and shared SQL guids collapse; for example,
     * {t1:{s1,s2}, t2:{s2}} becomes {s1,s2}.
     */
    @Override
    public Set<String> traverseOutputSqlGuidCollection(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseOutputSqlGuidRelation(tableGuidCollection)
        ).values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
    }

    /**
     * Direct SQL lookups come in a map form (this method) and a set form (the next one), each
     * backed by its own repository method.
     */
    @Override
    public Map<String, Set<String>> traverseDirectSqlGuidMap(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseDirectSqlGuidRelation(tableGuidCollection)
        );
    }

    @Override
    public Set<String> traverseDirectSqlGuidCollection(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return tableAtlasRelationRepository.traverseDirectSqlGuid(tableGuidCollection);
    }

    /**
     * Indirect SQL lookups follow the same map and set pairing as the direct ones above.
     */
    @Override
    public Map<String, Set<String>> traverseIndirectSqlGuidMap(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseIndirectSqlGuidRelation(tableGuidCollection)
        );
    }

    @Override
    public Set<String> traverseIndirectSqlGuidCollection(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return tableAtlasRelationRepository.traverseIndirectSqlGuid(tableGuidCollection);
    }

    /**
     * Same checks; the repository's column relation for the given tables is returned as a map.
     */
    @Override
    public Map<String, Set<String>> traverseColumnGuidMap(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        return AtlasRelationConvert.toDTO(
                tableAtlasRelationRepository.traverseColumnGuidRelation(tableGuidCollection)
        );
    }

    /**
     * 查询表详情
     *
     * @param tenantId             租户唯一标识
     * @param tableGuidCollection  要查询表的唯一标识集合
     * @return 返回 Map
     */
    @Override
    public Map<String, TableAtlasDTO> detailAll(Long tenantId, Collection<String> tableGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(tableGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // Only detailAll passes the tenant to a repository, bundled with the guids into Guids.
        Guids guids = new Guids(new TenantId(tenantId), tableGuidCollection);
        return TableAtlasConvert.toDTOMap(tableAtlasRepository.findAll(guids));
    }

    /**
     * Fixes the direction so that a one-argument method reference fits the traversal function
     * TraverseAtlasEntityUtil expects; the PierceTemp INPUT paths use it.
     */
    private AtlasRelationModel traverseDirectInputTableRelation(Collection<String> tableGuidCollection) {
        return tableAtlasRelationRepository.traverseDirectTableRelation(tableGuidCollection, DirectionEnum.INPUT);
    }

    /**
     * OUTPUT counterpart of the adapter above, used by the PierceTemp OUTPUT paths.
     */
    private AtlasRelationModel traverseDirectOutputTableRelation(Collection<String> tableGuidCollection) {
        return tableAtlasRelationRepository.traverseDirectTableRelation(tableGuidCollection, DirectionEnum.OUTPUT);
    }

    /**
     * traverseEntityTwice chains the two lookups: the first reaches the SQL the repository lists
     * as outputting the tables, and the second reaches the tables that SQL reads indirectly. It
     * serves both traverseIndirectTableRelation and the PierceTemp indirect path.
     */
    private AtlasRelationModel traverseIndirectInputTableRelation(Collection<String> tableGuidCollection) {
        // 第一步，从指定表查询依赖的SQL
        // 第二步，从SQL查询间接依赖的表
        return TraverseAtlasEntityUtil.traverseEntityTwice(tableGuidCollection,
                tableAtlasRelationRepository::traverseOutputSqlGuidRelation,
                sqlAtlasRelationRepository::traverseIndirectInputTableRelation);
    }

    /**
     * Mirror of the input helper, but the first hop uses the indirect SQL relation
     * (traverseIndirectSqlGuidRelation) and the second uses the SQL's output tables.
     */
    private AtlasRelationModel traverseIndirectOutputTableRelation(Collection<String> tableGuidCollection) {
        // 第一步，从指定表查询间接依赖的SQL
        // 第二步，从SQL查询输出表
        return TraverseAtlasEntityUtil.traverseEntityTwice(tableGuidCollection,
                tableAtlasRelationRepository::traverseIndirectSqlGuidRelation,
                sqlAtlasRelationRepository::traverseOutputTableRelation);
    }
}
