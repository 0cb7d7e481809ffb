/*
 * Answers lineage queries about a single task: its details, and which tables its SQL statements
 * write or read. Most methods first resolve the task's SQL guids through
 * TaskAtlasRelationRepository, then ask SqlAtlasRelationRepository for the output tables, the
 * direct or indirect input tables, or the relations between them. traverseTableRelationInTask
 * combines the output relation with both kinds of input relation into one DTO with typed edges.
 * filterEntityGuidInTask uses no repository and only compares guid prefixes.
 */
package com.rallavex.bigmeta.atlas.service.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.convert.TaskAtlasConvert;
import com.rallavex.bigmeta.atlas.dto.AtlasRelationDTO;
import com.rallavex.bigmeta.atlas.dto.AtlasRelationInfoDTO;
import com.rallavex.bigmeta.atlas.dto.TaskAtlasDTO;
import com.rallavex.bigmeta.atlas.model.AtlasRelationModel;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.TaskAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.TaskAtlasRepository;
import com.rallavex.bigmeta.atlas.service.TaskAtlasReadService;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class TaskAtlasReadServiceImpl implements TaskAtlasReadService {

    @Resource
    private TaskAtlasRepository taskAtlasRepository;

    @Resource
    private TaskAtlasRelationRepository taskAtlasRelationRepository;

    @Resource
    private SqlAtlasRelationRepository sqlAtlasRelationRepository;

    /**
     * 查询Task详情
     *
     * @param tenantId             tenantId
     * @param taskGuidCollection   taskGuid集合
     * @return TaskAtlasDTO
     */
    @Override
    public Map<String, TaskAtlasDTO> detailAll(Long tenantId, Collection<String> taskGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(taskGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // The tenant id is used only here, wrapped together with the task guids into Guids for the
        // lookup.
        Guids guids = new Guids(new TenantId(tenantId), taskGuidCollection);
        return TaskAtlasConvert.toDTOMap(taskAtlasRepository.findAll(guids));
    }

    @Override
    public Set<String> traverseOutputTableCollection(Long tenantId, String taskGuid) {
        if (null == tenantId || StringUtils.isBlank(taskGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        // The single task guid is wrapped in a one-element list because the repository takes a
        // collection.
        Set<String> sqlGuidCollection =
                taskAtlasRelationRepository.traverseSqlCollectionInTask(Lists.newArrayList(taskGuid));
        return sqlAtlasRelationRepository.traverseOutputTableCollection(sqlGuidCollection);
    }

    @Override
    public Set<String> traverseIndirectInputTableCollection(Long tenantId, String taskGuid) {
        if (null == tenantId || StringUtils.isBlank(taskGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Set<String> sqlGuidCollection =
                taskAtlasRelationRepository.traverseSqlCollectionInTask(Lists.newArrayList(taskGuid));
        return sqlAtlasRelationRepository.traverseIndirectInputTableCollection(sqlGuidCollection);
    }

    @Override
    public Set<String> traverseDirectInputTableCollection(Long tenantId, String taskGuid) {
        if (null == tenantId || StringUtils.isBlank(taskGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Set<String> sqlGuidCollection =
                taskAtlasRelationRepository.traverseSqlCollectionInTask(Lists.newArrayList(taskGuid));
        return sqlAtlasRelationRepository.traverseDirectInputTableCollection(sqlGuidCollection);
    }

    @Override
    public Set<String> traverseInputTableCollection(Long tenantId, String taskGuid) {
        if (null == tenantId || StringUtils.isBlank(taskGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Set<String> sqlGuidCollection =
                taskAtlasRelationRepository.traverseSqlCollectionInTask(Lists.newArrayList(taskGuid));
        // With no SQL in the task, the method returns an empty set before any table lookups.
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return Collections.emptySet();
        }
        Set<String> directInputTableCollection =
                sqlAtlasRelationRepository.traverseDirectInputTableCollection(sqlGuidCollection);
        Set<String> inDirectInputTableCollection =
                sqlAtlasRelationRepository.traverseIndirectInputTableCollection(sqlGuidCollection);
        // The indirect tables are merged into the set the repository returned for direct tables,
        // in place, so a table found both ways appears once.
        directInputTableCollection.addAll(inDirectInputTableCollection);
        return directInputTableCollection;
    }

    @Override
    public AtlasRelationDTO traverseTableRelationInTask(Long tenantId, String taskGuid) {
        if (null == tenantId || StringUtils.isBlank(taskGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Set<String> sqlGuidCollection =
                taskAtlasRelationRepository.traverseSqlCollectionInTask(Lists.newArrayList(taskGuid));
        // Without SQL, or (below) without any output tables, there is nothing to relate, so an
        // empty DTO is returned.
        if (CollectionUtils.isEmpty(sqlGuidCollection)) {
            return AtlasRelationDTO.empty();
        }
        AtlasRelationModel outputTableRelation =
                sqlAtlasRelationRepository.traverseOutputTableRelation(sqlGuidCollection);
        if (outputTableRelation.isEmpty()) {
            return AtlasRelationDTO.empty();
        }

        // relationSet collects the typed edges from both passes; entityGuidSet starts as the
        // output relation's targets and gains the input targets of each non-empty pass.
        Set<AtlasRelationInfoDTO> relationSet = Sets.newHashSet();
        Set<String> entityGuidSet = outputTableRelation.allTargetGuids();
        // 直接关系
        AtlasRelationModel directInputTableRelation =
                sqlAtlasRelationRepository.traverseDirectInputTableRelation(sqlGuidCollection);
        if (!directInputTableRelation.isEmpty()) {
            // Fills relationSet from this input relation and the output relation over the task's
            // SQL guids, tagging each entry TableDirectTable.
            AtlasRelationConvert.toDTO(relationSet,
                    sqlGuidCollection,
                    directInputTableRelation,
                    outputTableRelation,
                    EntityRelationTypeEnum.TableDirectTable.name());
            entityGuidSet.addAll(directInputTableRelation.allTargetGuids());
        }
        // 间接关系
        AtlasRelationModel inDirectInputTableRelation =
                sqlAtlasRelationRepository.traverseIndirectInputTableRelation(sqlGuidCollection);
        if (!inDirectInputTableRelation.isEmpty()) {
            // Same as the direct pass, but the entries are tagged TableIndirectTable.
            AtlasRelationConvert.toDTO(relationSet,
                    sqlGuidCollection,
                    inDirectInputTableRelation,
                    outputTableRelation,
                    EntityRelationTypeEnum.TableIndirectTable.name());
            entityGuidSet.addAll(inDirectInputTableRelation.allTargetGuids());
        }
        return new AtlasRelationDTO(relationSet, entityGuidSet);
    }

    @Override
    public Set<String> filterEntityGuidInTask(String taskGuid,Collection<String> entityGuidCollection) {
        if (CollectionUtils.isEmpty(entityGuidCollection) || StringUtils.isBlank(taskGuid)) {
            return Collections.emptySet();
        }
        Set<String> result = Sets.newHashSet();
        for (String entityGuid : entityGuidCollection) {
            String[] entityGuidSplit = entityGuid.split("\\.");
            // Guids with fewer than three segments cannot carry a task prefix; "p.q" splits into 2
            // parts and is skipped.
            if (entityGuidSplit.length <= 2) {
                continue;
            }
            // For example, "p.q.r.s" gives the prefix "p.q.r", which matches task guid "P.Q.R"
            // because the comparison ignores case.
            String entityTaskGuid = entityGuidSplit[0] + "." + entityGuidSplit[1] + "." + entityGuidSplit[2];
            if (taskGuid.equalsIgnoreCase(entityTaskGuid)) {
                result.add(entityGuid);
            }
        }
        return result;
    }

}
