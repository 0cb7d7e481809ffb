/*
 * Serves process-entity reads for lineage. Detail lookups go to ProcessAtlasRepository under a
 * tenant-scoped Guid or Guids key. Column traversal goes to ProcessAtlasRelationRepository. The
 * remaining checks are worked out from the guid text alone via GuidUtil. Repository results are
 * converted to DTOs or guid-to-guid-set maps before returning, and the class keeps no state beyond
 * its two injected repositories.
 */
package com.rallavex.bigmeta.atlas.service.impl;

import com.rallavex.bigmeta.atlas.convert.AtlasRelationConvert;
import com.rallavex.bigmeta.atlas.convert.ProcessAtlasConvert;
import com.rallavex.bigmeta.atlas.dto.ProcessAtlasDTO;
import com.rallavex.bigmeta.atlas.model.ProcessAtlasModel;
import com.rallavex.bigmeta.atlas.repository.ProcessAtlasRelationRepository;
import com.rallavex.bigmeta.atlas.repository.ProcessAtlasRepository;
import com.rallavex.bigmeta.atlas.service.ProcessAtlasReadService;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ProcessReadServiceImpl implements ProcessAtlasReadService {

    @Resource
    private ProcessAtlasRepository processAtlasRepository;

    @Resource
    private ProcessAtlasRelationRepository processAtlasRelationRepository;

    /**
     * A null tenant or blank guid throws a params error; otherwise the single repository result
     * goes straight to the converter.
     */
    @Override
    public ProcessAtlasDTO detail(Long tenantId, String processGuid) {
        if (null == tenantId || StringUtils.isBlank(processGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        return ProcessAtlasConvert.toDTO(processAtlasRepository.findOne(new Guid(new TenantId(tenantId), processGuid)));
    }

    @Override
    public Map<String, ProcessAtlasDTO> detailAll(Long tenantId, Collection<String> processGuidCollection) {
        if (null == tenantId || CollectionUtils.isEmpty(processGuidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Map<String, ProcessAtlasModel> processAtlasModelMap = processAtlasRepository
                .findAll(new Guids(new TenantId(tenantId), processGuidCollection));
        return ProcessAtlasConvert.toDTOMap(processAtlasModelMap);
    }

    /**
     * Only OUTPUT selects the output query; INPUT and any other non-null direction fall through to
     * the input query.
     */
    @Override
    public Map<String, Set<String>> traverseColumnRelation(Long tenantId, Collection<String> processGuidCollection,
            DirectionEnum direction) {
        if (null == tenantId || CollectionUtils.isEmpty(processGuidCollection) || null == direction) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        if (DirectionEnum.OUTPUT == direction) {
            return AtlasRelationConvert.toDTO(processAtlasRelationRepository.traverseOutputColumnRelation(processGuidCollection));
        }
        return AtlasRelationConvert.toDTO(processAtlasRelationRepository.traverseInputColumnRelation(processGuidCollection));
    }

    /**
     * Unlike the other methods, a blank guid returns false instead of throwing, and no tenant is
     * needed because only the guid's format is checked.
     */
    @Override
    public boolean isProcessEntity(String entityGuid) {
        if (StringUtils.isBlank(entityGuid)) {
            return Boolean.FALSE;
        }
        return GuidUtil.isProcessGuid(entityGuid);
    }

    /**
     * The SQL guid is parsed out of the process guid; valid input that still yields a blank result
     * is reported as a system error rather than a params error, so callers never receive a blank
     * guid.
     */
    @Override
    public String traverseSqlGuid(Long tenantId, String processGuid) {
        if (null == tenantId || StringUtils.isBlank(processGuid)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        String sqlGuid = GuidUtil.parseSqlGuidByProcessGuid(processGuid);
        if(StringUtils.isBlank(sqlGuid)) {
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR);
        }
        return sqlGuid;
    }
}
