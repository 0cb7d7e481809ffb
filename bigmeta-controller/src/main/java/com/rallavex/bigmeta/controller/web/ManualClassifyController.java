/*
 * Accepts a manual revision of a classification label by POST. It checks that guid and
 * classificationCode are present, reads the tenant from the session, and hands all three values to
 * ManualClassifyManager. It returns true once the manager call completes without throwing.
 */
package com.rallavex.bigmeta.controller.web;

import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.mining.classification.dataclassification.ManualClassifyManager;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("manual_classify")
public class ManualClassifyController {

    @Autowired
    private ManualClassifyManager manualClassifyManager;

    /**
     * 人工修订写分级分类标
     */
    @PostMapping("revise")
    public Boolean revise(String guid, String classificationCode, Long tenantId) {
        // StringUtils.isAnyBlank treats null, empty and whitespace-only strings as blank. If
        // either value is blank, Checker.check is given PARAMS_CHECK_ERROR_1 with this message.
        Checker.check(!StringUtils.isAnyBlank(guid, classificationCode),
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "guid and classificationCode can not be empty");
        // The tenant used for the revision is read from the session through SessionUtil.
        Long sessionTenantId = SessionUtil.getTenantId();
        manualClassifyManager.reviseClassification(guid, sessionTenantId, classificationCode);
        return true;
    }

}
