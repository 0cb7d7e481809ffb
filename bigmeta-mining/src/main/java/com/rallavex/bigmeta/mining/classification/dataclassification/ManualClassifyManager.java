/*
 * Saves a hand-chosen classification for one column. reviseClassification checks its inputs and
 * loads the column by guid and tenant through queryEntity. It then looks up the tier list for the
 * classification code and builds an EntityIdentifyResult with a map holding just that one code,
 * which EntityTagsHelper saves. The three collaborators are injected by @Resource or set through
 * the setters, and all must be present before reviseClassification runs.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.model.classification.ClassificationTierRelationModel;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.model.EntityIdentifyResult;
import com.rallavex.bigmeta.mining.propagation.tags.EntityTagsHelper;
import com.rallavex.bigmeta.service.ClassificationTierRelationService;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.req.EntityColumnRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ManualClassifyManager {

    @Resource
    private EntityTagsHelper entityTagsHelper;

    @Resource
    private EntityColumnService entityColumnService;

    @Resource
    private ClassificationTierRelationService relationService;

    /**
     * Applies a hand-picked classification to one column and saves it through the same tag path
     * used for identified results.
     */
    public void reviseClassification(String guid, Long tenantId, String classificationCode) {
        // Both inputs are checked before any lookup, so an empty guid or code never reaches the
        // column or tier services.
        Checker.checkNotEmpty(guid, SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid can not be empty");
        Checker.checkNotEmpty(classificationCode, SystemErrorCode.PARAMS_CHECK_ERROR_1, "classification code can not be empty");

        EntityColumnDO entityColumnDO = queryEntity(guid, tenantId);
        Checker.checkNotNull(entityColumnDO, SystemErrorCode.PARAMS_CHECK_ERROR_1, String.format("not found the entity of guid:%s in the tenant:%d", guid, tenantId));

        // The tier lookup uses the tenant stored on the entity, not the tenant passed in.
        ClassificationTierRelationModel relationModel = relationService.selectByClassificationCodes(Arrays.asList(classificationCode), entityColumnDO.getTenantId());

        // Holds exactly one entry, keyed by the chosen code, with its tier list as the value; for
        // example, code C1 with relation map {C1: [t1, t2]} gives {C1: [t1, t2]}.
        Map<String, List<String>> classificationTiresMap = new HashMap<>();
        // If the code has no tier relation, the code is saved with no tiers.
        classificationTiresMap.put(classificationCode, null);
        // Each step of the getter chain is null-checked, so a missing model, missing map or
        // missing entry all keep the null tier list set above.
        if (relationModel != null && relationModel.getClassificationCodeMap() != null && relationModel.getClassificationCodeMap().get(classificationCode) != null) {
            classificationTiresMap.put(classificationCode, relationModel.getClassificationCodeMap().get(classificationCode));
        }

        EntityIdentifyResult entityIdentifyResult = new EntityIdentifyResult();
        entityIdentifyResult.setGuid(guid);
        entityIdentifyResult.setTypeCode(TypeCodeEnum.COLUMN.getCode());
        entityIdentifyResult.setTagType(TagType.SAMPLE_IDENTIFIED);
        // Carries the column's current meta version so the saved tags are tied to that version.
        entityIdentifyResult.setMetaVersion(entityColumnDO.getVersion());
        // The saved result carries the tenant passed by the caller, while the tier lookup above
        // used the entity's stored tenant.
        entityIdentifyResult.setTenantId(tenantId);
        entityIdentifyResult.setClassificationTiresMap(classificationTiresMap);

        // All persistence happens in this one call, and nothing is written before it.
        entityTagsHelper.saveIdentifiedEntityTags(entityIdentifyResult);
    }

    /**
     * Throws through Checker when no column matches guid and tenant, so callers never receive
     * null.
     */
    private EntityColumnDO queryEntity(String guid, Long tenantId) {
        EntityColumnRequest request = new EntityColumnRequest();
        request.setGuid(guid);
        request.setTenantId(tenantId);

        // The column is matched by guid and tenant together, so a guid that exists only under
        // another tenant is treated as not found.
        EntityColumnDO entityColumnDO = entityColumnService.selectEntityColumn(request);
        Checker.checkNotNull(entityColumnDO, SystemErrorCode.PARAMS_CHECK_ERROR_1, String.format("not found the entity of guid:%s in the tenant:%d", guid, tenantId));
        return entityColumnDO;
    }

    /**
     * These setters let each dependency be replaced without the Spring container, for example with
     * a stub.
     */
    public void setEntityTagsHelper(EntityTagsHelper entityTagsHelper) {
        this.entityTagsHelper = entityTagsHelper;
    }

    public void setEntityColumnService(EntityColumnService entityColumnService) {
        this.entityColumnService = entityColumnService;
    }

    public void setRelationService(ClassificationTierRelationService relationService) {
        this.relationService = relationService;
    }
}
