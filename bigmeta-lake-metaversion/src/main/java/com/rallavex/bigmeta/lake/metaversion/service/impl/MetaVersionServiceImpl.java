/*
 * Exposes the metadata version operations: submit, batch submit, remove, diff and query. Each
 * method first checks its arguments with Checker under PARAMS_CHECK_ERROR_1, then hands the call
 * unchanged to MetaVersionManager. Only the top-level arguments are checked here; the fields
 * inside them are left to the manager.
 */
package com.rallavex.bigmeta.lake.metaversion.service.impl;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.lake.metaversion.manager.MetaVersionManager;
import com.rallavex.bigmeta.lake.metaversion.service.MetaVersionService;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionDiffRequest;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MetaVersionServiceImpl implements MetaVersionService {

    /**
     * Does all the real work; this class only validates input and passes it on.
     */
    @Resource
    private MetaVersionManager metaVersionManager;

    @Override
    public MetaVersionModel submit(MetaVersionSubmitRequest request) {
        Checker.check(null != request,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "request is null");

        return metaVersionManager.submit(request);
    }

    @Override
    public List<MetaVersionModel> batchSubmit(List<MetaVersionSubmitRequest> requests) {
        // An empty list fails this check as well, and it reports the same "request is null"
        // message.
        Checker.check(null != requests && !requests.isEmpty(),
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "request is null");

        return metaVersionManager.batchSubmit(requests);
    }

    @Override
    public Boolean remove(Guid guid, VersionId versionId) {
        // The guid is checked before the versionId, so when both are null the guid message is the
        // one given.
        Checker.check(null != guid,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal guid");
        Checker.check(null != versionId,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal versionId");

        return metaVersionManager.remove(guid, versionId);
    }

    @Override
    public Boolean remove(Guid guid) {
        Checker.check(null != guid,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal guid");

        return metaVersionManager.remove(guid);
    }

    @Override
    public MetaVersionDiffModel diff(MetaVersionDiffRequest request) {
        Checker.check(null != request,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "request is null");

        // The diff call goes to diffContent on the manager.
        return metaVersionManager.diffContent(request);
    }

    @Override
    public MetaVersionModel query(Guid guid, VersionId versionId) {
        Checker.check(null != guid,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal guid");
        Checker.check(null != versionId,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal versionId");

        return metaVersionManager.query(guid, versionId);
    }

    @Override
    public List<MetaVersionModel> query(Guid guid) {
        Checker.check(null != guid,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal guid");

        return metaVersionManager.query(guid);
    }

    @Override
    public List<MetaVersionModel> query(Guids guids) {
        // Only the Guids object itself is checked for null; its tenant and guid list are passed on
        // as they are.
        Checker.check(null != guids,
                SystemErrorCode.PARAMS_CHECK_ERROR_1,  "illegal guids");

        return metaVersionManager.query(guids);
    }
}
