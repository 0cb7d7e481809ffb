/*
 * Serves SQL-entity reads for lineage. detail and detailAll fetch SQL models from
 * SqlAtlasRepository by a tenant-scoped key. Each traversal makes one SqlAtlasRelationRepository
 * call from SQL guids to related tables, columns or tasks. Every public method first rejects a
 * null tenant and a blank guid or empty collection with a params error. The repository result is
 * then converted to DTOs, a guid-to-guid-set map, or a scopes DTO. In the traversals the tenant is
 * checked but not passed on, so the guids alone select the relations.
 */
package com.rallavex.bigmeta.atlas.service.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.convert.SqlAtlasConvert;
import com.rallavex.bigmeta.atlas.dto.AtlasScopesDTO;
import com.rallavex.bigmeta.atlas.dto.SqlAtlasDTO;
import com.rallavex.bigmeta.atlas.model.SqlAtlasModel;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.SqlAtlasRepository;
import com.rallavex.bigmeta.atlas.service.SqlAtlasReadService;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class SqlAtlasReadServiceImpl implements SqlAtlasReadService {

    @Resource
    private SqlAtlasRepository sqlAtlasRepository;

    @Resource
    private SqlAtlasRelationRepository sqlAtlasRelationRepository;

    /**
     * Single lookup by tenant and guid; the model is handed to SqlAtlasConvert as returned.
     */
    @Override
    public SqlAtlasDTO detail(Long tenantId, String sqlGuid) {
        if (null == tenantId || StringUtils.isBlank(sqlGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return SqlAtlasConvert.toDTO(sqlAtlasRepository.findOne(new Guid(new TenantId(tenantId), sqlGuid)));
    }

    /**
     * The whole collection goes to the repository in one Guids key, and the model map is converted
     * to a DTO map keyed the same way.
     */
    @Override
    public Map<String, SqlAtlasDTO> detailAll(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Map<String, SqlAtlasModel> sqlAtlasModelMap = sqlAtlasRepository
                .findAll(new Guids(new TenantId(tenantId), sqlGuidCollection));
        return SqlAtlasConvert.toDTOMap(sqlAtlasModelMap);
    }

    /**
     * One hop from SQL to its output tables, flattened into a map.
     */
    @Override
    public Map<String, Set<String>> traverseOutputTableRelation(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(sqlAtlasRelationRepository.traverseOutputTableRelation(sqlGuidCollection));
    }

    /**
     * Reads the indirect input tables of the given SQL; traverseDirectTableRelation below is the
     * direct counterpart over the same guids.
     */
    @Override
    public Map<String, Set<String>> traverseIndirectTableRelation(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(sqlAtlasRelationRepository.traverseIndirectInputTableRelation(sqlGuidCollection));
    }

    @Override
    public Map<String, Set<String>> traverseDirectTableRelation(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(sqlAtlasRelationRepository.traverseDirectInputTableRelation(sqlGuidCollection));
    }

    /**
     * Same repository query as traverseAffectColumnAndScopes, but converted by toDTO into a plain
     * map.
     */
    @Override
    public Map<String, Set<String>> traverseAffectColumnRelation(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(sqlAtlasRelationRepository.traverseAffectColumnRelation(sqlGuidCollection));
    }

    /**
     * One hop from SQL guids to their task relations, converted to a map.
     */
    @Override
    public Map<String, Set<String>> traverseTaskRelation(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toDTO(sqlAtlasRelationRepository.traverseTaskRelation(sqlGuidCollection));
    }

    /**
     * Runs the affected-column query and converts it with toScopeAndRelationDTO, so callers get an
     * AtlasScopesDTO rather than a plain map.
     */
    @Override
    public AtlasScopesDTO traverseAffectColumnAndScopes(Long tenantId, Collection<String> sqlGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(sqlGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return AtlasRelationConvert.toScopeAndRelationDTO(sqlAtlasRelationRepository.traverseAffectColumnRelation(sqlGuidCollection));
    }
}
