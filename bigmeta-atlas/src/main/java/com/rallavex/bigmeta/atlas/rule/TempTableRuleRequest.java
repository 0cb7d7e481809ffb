/*
 * Carries the tenant id and the GUID batch into AtlasTempTableRuleChain, and validates both when
 * the request is built.
 */
package com.rallavex.bigmeta.atlas.rule;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public class TempTableRuleRequest {
    private final Long tenantId;
    private final Collection<String> guidCollection;

    public TempTableRuleRequest(Long tenantId, Collection<String> guidCollection) {
        // A null tenant, or a null or empty GUID collection, throws PARAMS_CHECK_ERROR_1, so a
        // constructed request always holds at least one GUID.
        if (null == tenantId || CollectionUtils.isEmpty(guidCollection)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        this.tenantId = tenantId;
        this.guidCollection = guidCollection;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Collection<String> getGuidCollection() {
        return guidCollection;
    }
}
