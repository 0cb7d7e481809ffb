/*
 * Answers column-level lineage queries by checking the tenant, guids and direction, then chaining
 * single-hop repository lookups into multi-hop walks. Direct lineage goes from columns to
 * processes and from processes back to columns. Each hop is a private method over one repository,
 * and the hops are handed as method references to TraverseAtlasEntityUtil. That utility also
 * receives the temp-table rule chain in the temp-crossing variant, or the task guid in the in-task
 * variants. Indirect lineage runs through SQL and table entities instead of processes. Repository
 * results arrive as AtlasRelationModel and are converted to guid-to-guid-set maps or scope DTOs;
 * beyond its injected beans the class keeps no state.
 */
package com.rallavex.bigmeta.atlas.service.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.convert.ColumnAtlasConvert;
import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.dto.ColumnAtlasDTO;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.ColumnAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.ColumnAtlasRepository;
import com.rallavex.bigmeta.atlas.repository.ProcessAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.rule.AtlasTempTableRuleChain;
import com.rallavex.bigmeta.atlas.service.ColumnAtlasReadService;
import com.rallavex.bigmeta.atlas.utils.TraverseAtlasEntityUtil;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ColumnAtlasReadServiceImpl implements ColumnAtlasReadService {

    /**
     * Used only by detailAll; every traversal here goes through the relation repositories instead.
     */
    @Resource
    private ColumnAtlasRepository columnAtlasRepository;

    /**
     * Serves every hop that starts from column guids: to processes in either direction and to SQL
     * via traverseAffectSqlRelation.
     */
    @Resource
    private ColumnAtlasRelationRepository columnAtlasRelationRepository;

    @Resource
    private ProcessAtlasRelationRepository processAtlasRelationRepository;

    @Resource
    private SqlAtlasRelationRepository sqlAtlasRelationRepository;

    @Resource
    private TableAtlasRelationRepository tableAtlasRelationRepository;

    /**
     * Only its takeColumnWhile is used, passed as a method reference to the traversal that crosses
     * temporary tables.
     */
    @Resource
    private AtlasTempTableRuleChain atlasTempTableRuleChain;

    /**
     * Any direction other than OUTPUT or INPUT, null included, is rejected before a walk is
     * chosen; for OUTPUT with columns c1 and c2 the column-to-output-process and
     * process-to-output-column hops run, and the resulting model is converted into a map.
     */
    @Override
    public Map<String, Set<String>> traverseDirectColumnRelation(Long tenantId, Collection<String> columnGuidCollection,
            DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        AtlasRelationModel atlasRelationModel;
        if (DirectionEnum.OUTPUT == direction) {
            atlasRelationModel = this.traverseOutputColumnRelationByColumnGuid(columnGuidCollection);
        } else {
            atlasRelationModel = this.traverseInputColumnRelationByColumnGuid(columnGuidCollection);
        }
        return AtlasRelationConvert.toDTO(atlasRelationModel);
    }

    /**
     * Same checks as the direct traversal, but the tenant, the two-hop walk for the chosen
     * direction and takeColumnWhile go to traverseEntityCrossTempMap, which already returns a map,
     * so no conversion follows here.
     */
    @Override
    public Map<String, Set<String>> traverseDirectColumnRelationPierceTemp(Long tenantId, Collection<String> columnGuidCollection,
            DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection)
                || (DirectionEnum.OUTPUT != direction && DirectionEnum.INPUT != direction)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        if (DirectionEnum.OUTPUT == direction) {
            return TraverseAtlasEntityUtil.traverseEntityCrossTempMap(tenantId, columnGuidCollection,
                    this::traverseOutputColumnRelationByColumnGuid, atlasTempTableRuleChain::takeColumnWhile);
        }
        return TraverseAtlasEntityUtil.traverseEntityCrossTempMap(tenantId, columnGuidCollection,
                this::traverseInputColumnRelationByColumnGuid, atlasTempTableRuleChain::takeColumnWhile);
    }

    /**
     * Unlike the methods above, any non-null direction passes: INPUT takes the input hops and
     * every other value takes the output hops. tenantId is only checked; the walk receives the
     * task guid, the column guids and the two hop references.
     */
    @Override
    public Map<String, Set<String>> traverseDirectColumnRelationInTask(Long tenantId, Collection<String> columnGuidCollection,
            String taskGuid, DirectionEnum directionEnum) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection) || StringUtils.isBlank(taskGuid) || null == directionEnum) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        if (directionEnum == DirectionEnum.INPUT) {
            return TraverseAtlasEntityUtil
                    .traverseEntityInTask(taskGuid, columnGuidCollection,
                            this::traverseInputProcessRelationByColumnGuid, this::traverseInputColumnRelationByProcessGuid);
        }
        return TraverseAtlasEntityUtil
                .traverseEntityInTask(taskGuid, columnGuidCollection,
                        this::traverseOutputProcessRelationByColumnGuid, this::traverseOutputColumnRelationByProcessGuid);
    }

    /**
     * Indirect lineage inside a task runs through SQL rather than processes; OUTPUT goes from the
     * columns to SQL via traverseAffectSqlRelation and then to those SQL's output tables, while
     * any other non-null direction starts from tables.
     */
    @Override
    public Map<String, Set<String>> traverseIndirectColumnRelationInTask(Long tenantId, Collection<String> columnGuidCollection,
            String taskGuid, DirectionEnum directionEnum) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection) || StringUtils.isBlank(taskGuid) || null == directionEnum) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        if (directionEnum == DirectionEnum.OUTPUT) {
            return TraverseAtlasEntityUtil
                    .traverseEntityInTask(taskGuid, columnGuidCollection,
                            this::traverseAffectSqlRelation, this::traverseSqlOutputTableRelation);
        }
        // input side starts from the tables owning the given columns
        Set<String> tableGuidSet = Sets.newHashSet();
        // Columns whose table guid parses blank are skipped, and the set drops duplicates, so
        // columns x and y of one table yield a single start guid; if every guid is skipped the
        // walk still runs with an empty set.
        for (String columnGuid : columnGuidCollection) {
            String tableGuid = GuidUtil.parseTableGuidByColumnGuid(columnGuid);
            if (StringUtils.isBlank(tableGuid)) {
                continue;
            }
            tableGuidSet.add(tableGuid);
        }
        // From those tables the walk goes to SQL guids via traverseOutputSqlGuidRelation, then to
        // the columns those SQL affect.
        return TraverseAtlasEntityUtil
                .traverseEntityInTask(taskGuid, tableGuidSet,
                        this::traverseOutputSqlRelation, this::traverseAffectColumnRelation);
    }

    /**
     * Single hop from columns to processes; the direction reaches the repository unchanged, so
     * only null is rejected here.
     */
    @Override
    public Map<String, Set<String>> traverseProcessRelation(Long tenantId, Collection<String> columnGuidCollection,
            DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection) || null == direction) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(columnAtlasRelationRepository.traverseProcessRelation(columnGuidCollection, direction));
    }

    /**
     * Single hop from columns to SQL guids, converted to a plain map;
     * traverseAffectSqlRelationAndScopes runs the same repository query but converts it with
     * toScopeAndRelationDTO.
     */
    @Override
    public Map<String, Set<String>> traverseAffectSqlRelation(Long tenantId, Collection<String> columnGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(columnAtlasRelationRepository.traverseAffectSqlRelation(columnGuidCollection));

    }

    /**
     * Tenant and guids are wrapped in a Guids key so the lookup is tenant-scoped;
     * ColumnAtlasConvert turns the model map into a DTO map.
     */
    @Override
    public Map<String, ColumnAtlasDTO> detailAll(Long tenantId, Collection<String> columnGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Guids guids = new Guids(new TenantId(tenantId), columnGuidCollection);
        return ColumnAtlasConvert.toDTOMap(columnAtlasRepository.findAll(guids));
    }

    /**
     * A tenant is required, yet the answer comes only from the guid's format via GuidUtil, with no
     * repository lookup.
     */
    @Override
    public boolean isColumnGuid(Long tenantId, String entityGuid) {
        if (null == tenantId || StringUtils.isBlank(entityGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return GuidUtil.isColumnGuid(entityGuid);
    }

    /**
     * The table guid is parsed from the column guid text with no lookup; unlike
     * traverseIndirectColumnRelationInTask, a blank result is returned as is.
     */
    @Override
    public String traverseTableGuid(Long tenantId, String columnGuid) {
        if (null == tenantId || StringUtils.isBlank(columnGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return GuidUtil.parseTableGuidByColumnGuid(columnGuid);
    }

    private AtlasRelationModel directDiffuseColumnGuid(Collection<String> columnGuidCollection) {
        return columnAtlasRelationRepository.directDiffuseColumnGuid(columnGuidCollection);
    }

    /**
     * Each hop helper wraps one repository call with a fixed direction, so it takes a single
     * collection and can be passed as a method reference to the traversal utility.
     */
    private AtlasRelationModel traverseInputProcessRelationByColumnGuid(Collection<String> columnGuidCollection) {
        return columnAtlasRelationRepository.traverseProcessRelation(columnGuidCollection, DirectionEnum.INPUT);
    }

    private AtlasRelationModel traverseOutputProcessRelationByColumnGuid(Collection<String> columnGuidCollection) {
        return columnAtlasRelationRepository.traverseProcessRelation(columnGuidCollection, DirectionEnum.OUTPUT);
    }

    private AtlasRelationModel traverseInputColumnRelationByProcessGuid(Collection<String> processGuidCollection) {
        return processAtlasRelationRepository.traverseColumnRelation(processGuidCollection, DirectionEnum.INPUT);
    }

    private AtlasRelationModel traverseOutputColumnRelationByProcessGuid(Collection<String> processGuidCollection) {
        return processAtlasRelationRepository.traverseColumnRelation(processGuidCollection, DirectionEnum.OUTPUT);
    }

    /**
     * Two-hop input walk: columns to input processes, then those processes to their input columns,
     * passed in that order to traverseEntityTwice.
     */
    private AtlasRelationModel traverseInputColumnRelationByColumnGuid(Collection<String> columnGuidCollection) {
        return TraverseAtlasEntityUtil.traverseEntityTwice(columnGuidCollection,
                this::traverseInputProcessRelationByColumnGuid, this::traverseInputColumnRelationByProcessGuid);
    }

    /**
     * Output mirror of the walk above, pairing the output process hop with the output column hop.
     */
    private AtlasRelationModel traverseOutputColumnRelationByColumnGuid(Collection<String> columnGuidCollection) {
        return TraverseAtlasEntityUtil.traverseEntityTwice(columnGuidCollection,
                this::traverseOutputProcessRelationByColumnGuid, this::traverseOutputColumnRelationByProcessGuid);
    }

    /**
     * Beginning of the SQL-route hops used by traverseIndirectColumnRelationInTask: columns to
     * SQL, SQL to output tables, tables to SQL, and SQL to affected columns.
     */
    private AtlasRelationModel traverseAffectSqlRelation(Collection<String> columnGuidCollection) {
        return columnAtlasRelationRepository.traverseAffectSqlRelation(columnGuidCollection);
    }

    private AtlasRelationModel traverseSqlOutputTableRelation(Collection<String> sqlGuidCollection) {
        return sqlAtlasRelationRepository.traverseOutputTableRelation(sqlGuidCollection);
    }

    private AtlasRelationModel traverseOutputSqlRelation(Collection<String> tableGuidCollection) {
        return tableAtlasRelationRepository.traverseOutputSqlGuidRelation(tableGuidCollection);
    }

    private AtlasRelationModel traverseAffectColumnRelation(Collection<String> sqlGuidCollection) {
        return sqlAtlasRelationRepository.traverseAffectColumnRelation(sqlGuidCollection);
    }

    /**
     * Same query as traverseAffectSqlRelation, but the model becomes an AtlasScopesDTO instead of
     * a plain map.
     */
    @Override
    public AtlasScopesDTO traverseAffectSqlRelationAndScopes(Long tenantId, Collection<String> columnGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(columnGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toScopeAndRelationDTO(columnAtlasRelationRepository.traverseAffectSqlRelation(columnGuidCollection));
    }
}
