/*
 * Resolves meta type models for a tenant through MetaTypeService and keeps each tenant's full
 * model list in a synchronized map after the first non-empty query. getMetaTypeDTO uses that
 * cached list to build a MetaTypeDTO, and refuses tenants that define no type codes.
 * requestMetaType looks up a single type code and goes straight to the service, skipping the
 * cache.
 */
package com.rallavex.bigmeta.service.handle;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class MetaTypeHandle {

    /**
     * Per-tenant cache of type models. It is filled only on a non-empty query and has no eviction
     * in this class.
     */
    private final Map<Long, List<MetaTypeModel>> metaTypeCodeMap = Collections.synchronizedMap(Maps.newHashMap());

    private final Map<Long, MetaTypeDTO> metaTypeMap = Maps.newHashMap();

    @Resource
    MetaTypeService metaTypeService;

    public MetaTypeModel requestMetaType(Long tenantId, String typeCode) {
        MetaTypeRequest metaTypeRequest = new MetaTypeRequest();
        metaTypeRequest.setTenantId(tenantId);
        metaTypeRequest.setTypeCode(typeCode);
        // Each call queries the service, whether or not the tenant's list is already cached.
        return metaTypeService.queryOne(metaTypeRequest);
    }

    /**
     * Returns null when the tenant has no types. Empty results are not cached, so they are queried
     * again on every call.
     */
    public List<MetaTypeModel> queryAllTypeCodeByTenantId(Long tenantId) {
        List<MetaTypeModel> metaTypeModels = metaTypeCodeMap.get(tenantId);
        // A cached entry is never empty, because only non-empty results are stored, so this branch
        // means the tenant has not been loaded yet.
        if (CollectionUtils.isEmpty(metaTypeModels)) {
            MetaTypeModel metaTypeModel = new MetaTypeModel();
            metaTypeModel.setTenantId(tenantId);
            List<MetaTypeModel> resultList = metaTypeService.query(metaTypeModel);
            if (CollectionUtils.isEmpty(resultList)) {
                return null;
            }
            // The lookup and this put are separate map calls, so two callers can both query and
            // the later put replaces the earlier list.
            metaTypeCodeMap.put(tenantId, resultList);
        }
        return metaTypeCodeMap.get(tenantId);
    }

    /**
     * Throws PARAMS_CHECK_ERROR_1 when the tenant defines no type codes.
     */
    public MetaTypeDTO getMetaTypeDTO(Long tenantId) {
        MetaTypeDTO metaTypeDTO = metaTypeMap.get(tenantId);
        if (metaTypeDTO == null) {
            List<MetaTypeModel> metaTypeModels = queryAllTypeCodeByTenantId(tenantId);
            // Null here means the service returned no models for this tenant.
            if (metaTypeModels == null) {
                throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId:" + tenantId + " is illegal, not define typeCode in type system");
            }
            metaTypeDTO = new MetaTypeDTO();
            // init receives the tenant's whole model list from the cache or from a fresh query.
            metaTypeDTO.init(metaTypeModels);
        }
        return metaTypeDTO;
    }
}
