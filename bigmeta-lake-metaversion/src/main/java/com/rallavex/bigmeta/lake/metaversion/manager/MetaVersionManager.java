/*
 * Keeps a versioned history of content per guid. Submitting changed content takes the current
 * online version offline and saves the new content as the next online version. Each submission is
 * checked first by business time, then by digest, then by a JSON diff. Only a real change creates
 * a version; otherwise the online version is returned with an empty diff. Single and batch submits
 * share this order of checks, while removal, version diff and queries delegate to the repository.
 */
package com.rallavex.bigmeta.lake.metaversion.manager;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.lake.metaversion.convert.MetaVersionConvert;
import com.rallavex.bigmeta.lake.metaversion.repository.MetaVersionRepository;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionDiffRequest;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.lake.metaversion.utils.DigestUtil;
import com.rallavex.bigmeta.lake.metaversion.utils.JsonDiffUtil;
import com.rallavex.bigmeta.metalake.enums.MetaVersionStatusEnum;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class MetaVersionManager {

    @Resource
    private MetaVersionRepository metaVersionRepository;

    /**
     * Number given to the first version of a guid, and to the successor of any stored number of
     * zero or less.
     */
    private static final Long DEFAULT_VERSION = 1L;

    /**
     * Runs in one transaction, so a failed offline or save rolls back the whole submission. With
     * no online version, the content is diffed against null and saved as version 1. A stale
     * business time throws ILLEGAL_BIZ_TIME, and unchanged content returns the online version.
     * Otherwise the online version goes offline and the new one is saved with its number plus one.
     */
    @Transactional(rollbackFor = Exception.class)
    public MetaVersionModel submit(MetaVersionSubmitRequest request) {
        MetaVersionModel submit = MetaVersionConvert.toModel(request);
        MetaVersionModel online = getOnline(submit.getGuid());
        if (null == online) {
            submit.setContentDigest(DigestUtil.md5(submit.getContent()));
            submit.setDiff(
                    JsonDiffUtil.diff(null, submit.getContent(),
                            request.getIgnoreArraySort()));
            return create(submit);
        }
        // 对比业务时间
        LocalDateTime onlineBizTime = online.getBizTime();
        LocalDateTime submitBizTime = submit.getBizTime();
        // Only a strictly later online time rejects; an equal business time passes, and an online
        // version with no business time accepts any submission.
        if (null != onlineBizTime && onlineBizTime.isAfter(submitBizTime)) {
            throw new BigMetaException(LakeErrorCode.ILLEGAL_BIZ_TIME);
        }

        // 对比数据摘要
        String onlineDigest = online.getContentDigest();
        String submitDigest = submit.getContentDigest();
        if (StringUtils.equals(onlineDigest, submitDigest)) {
            // 数据摘要没有发生变化，使用原版本
            online.setDiff(new MetaVersionDiffModel(null, null, null));
            return online;
        }

        MetaVersionDiffModel diffModel = JsonDiffUtil
                .diff(online.getContent(),
                        submit.getContent(), request.getIgnoreArraySort());
        // The digest covers the raw string while the diff compares JSON content, so an empty diff
        // here also keeps the online version in place.
        if (diffModel.isEmpty()) {
            // json内容没有发生变化，使用原版本
            online.setDiff(diffModel);
            return online;
        }

        // json内容发生了变化，提交新版本
        submit.setVersion(online.getVersion());
        submit.setDiff(diffModel);
        return submit(online, submit);
    }

    /**
     * Applies the single-submit checks to many requests, but all offlines run in one batch before
     * all saves, inside one transaction. Unlike submit, a stale business time silently drops the
     * request from the result, and new guids get version 1 with no diff set. Unchanged online
     * versions come first in the result, in request order, followed by the saved versions, so the
     * result need not match the request order.
     */
    @Transactional(rollbackFor = Exception.class)
    public List<MetaVersionModel> batchSubmit(
            List<MetaVersionSubmitRequest> requests) {
        List<String> guids = Lists.newArrayList();
        for (MetaVersionSubmitRequest request : requests) {
            guids.add(request.getGuid().getGuid());
        }
        // Returning here keeps requests.get(0) below from being read on an empty list.
        if (guids.isEmpty()) {
            return Lists.newArrayList();
        }
        // One query fetches the online versions for all guids using the first request's tenant, so
        // every request is expected to share that tenant.
        List<MetaVersionModel> onlineModels = this
                .query(new Guids(requests.get(0).getGuid().getTenantId(),
                        guids));
        Map<String, MetaVersionModel> onlineModelMap = Maps.newHashMap();
        for (MetaVersionModel onlineModel : onlineModels) {
            onlineModelMap.put(onlineModel.getGuid().getGuid(), onlineModel);
        }
        List<MetaVersionModel> addModels = Lists.newArrayList();
        List<MetaVersionModel> offlineModels = Lists.newArrayList();
        List<MetaVersionModel> result = Lists.newArrayList();
        // Each request is compared with the version online before the call, not with earlier
        // requests in the same batch.
        for (MetaVersionSubmitRequest request : requests) {
            MetaVersionModel onlineModel = onlineModelMap
                    .get(request.getGuid().getGuid());
            if (null == onlineModel) {
                MetaVersionModel metaVersionModel = MetaVersionConvert
                        .toModel(request);
                metaVersionModel
                        .setVersion(new VersionId(getNewVersion(null)));
                metaVersionModel.setStatus(MetaVersionStatusEnum.ONLINE.getType());
                addModels.add(metaVersionModel);
                continue;
            }
            // 对比业务时间
            LocalDateTime onlineBizTime = onlineModel.getBizTime();
            LocalDateTime submitBizTime = request.getBizTime();
            if (null != onlineBizTime
                    && onlineBizTime.isAfter(submitBizTime)) {
                continue;
            }
            MetaVersionModel metaVersionModel = MetaVersionConvert
                    .toModel(request);
            // 对比数据摘要
            String onlineDigest = onlineModel.getContentDigest();
            String submitDigest = metaVersionModel.getContentDigest();
            if (StringUtils.equals(onlineDigest, submitDigest)) {
                // 数据摘要没有发生变化，使用原版本
                onlineModel.setDiff(new MetaVersionDiffModel(null, null, null));
                result.add(onlineModel);
                continue;
            }

            MetaVersionDiffModel diffModel = JsonDiffUtil
                    .diff(onlineModel.getContent(),
                            metaVersionModel.getContent(),
                            request.getIgnoreArraySort());
            if (diffModel.isEmpty()) {
                // json内容没有发生变化，使用原版本
                onlineModel.setDiff(diffModel);
                result.add(onlineModel);
                continue;
            }
            // json内容发生了变化，重新设置状态，提交新版本
            metaVersionModel.setVersion(
                    new VersionId(getNewVersion(onlineModel.getVersion().getId())));
            metaVersionModel.setDiff(diffModel);
            metaVersionModel.setStatus(MetaVersionStatusEnum.ONLINE.getType());
            offlineModels.add(onlineModel);
            addModels.add(metaVersionModel);
        }
        // Offlining runs before any save is attempted; a false result throws and rolls back the
        // transaction.
        if (!offlineModels.isEmpty()) {
            boolean success = metaVersionRepository.batchOffline(offlineModels);
            if (!success) {
                throw new BigMetaException(LakeErrorCode.OFFLINE_VERSION_FAIL);
            }
        }
        if (!addModels.isEmpty()) {
            result.addAll(metaVersionRepository.batchSave(addModels));
        }
        return result;
    }

    public boolean remove(Guid guid, VersionId versionId) {
        MetaVersionModel model = queryByVersion(guid, versionId);
        // A missing version, or one without a stored id, returns false instead of throwing.
        if (null == model || null == model.getId()) {
            return Boolean.FALSE;
        }
        if (MetaVersionStatusEnum.ONLINE.getType() == model.getStatus()) { // 不允许删除上线中的版本
            throw new BigMetaException(LakeErrorCode.DELETE_ONLINE_VERSION);
        }
        return metaVersionRepository.delete(model.getId());
    }

    public boolean remove(Guid guid) {
        // Deletes by guid through the repository without the online-status check of the overload
        // above.
        return metaVersionRepository.delete(guid);
    }

    public MetaVersionDiffModel diffContent(MetaVersionDiffRequest request) {
        MetaVersionModel source = query(request.getGuid(), request.getSource());
        MetaVersionModel target = query(request.getGuid(), request.getTarget());
        String versionMsgPrefix = "Version";
        // Both versions are looked up before either is checked, and the error carries the missing
        // version's id after the "Version" prefix.
        if (null == source) {
            throw new BigMetaException(LakeErrorCode.DATA_NOT_FOUND,
                    versionMsgPrefix, request.getSource().getId());
        }
        if (null == target) {
            throw new BigMetaException(LakeErrorCode.DATA_NOT_FOUND,
                    versionMsgPrefix, request.getTarget().getId());
        }
        // Source is the old side and target the new side, the same order submit uses with online
        // and submitted content.
        return JsonDiffUtil
                .diff(source.getContent(),
                        target.getContent(),
                        request.getIgnoreArraySort());
    }

    public MetaVersionModel query(Guid guid, VersionId versionId) {
        return queryByVersion(guid, versionId);
    }

    public List<MetaVersionModel> query(Guid guid) {
        return metaVersionRepository.find(guid);
    }

    public List<MetaVersionModel> query(Guids guids) {
        return metaVersionRepository.find(guids, MetaVersionStatusEnum.ONLINE);
    }

    /*-----------------------------内部实现-----------------------------*/

    @Transactional(rollbackFor = Exception.class)
    MetaVersionModel submit(MetaVersionModel offline,
            MetaVersionModel submit) {
        // A false offline result throws before create runs; create then numbers the new version
        // from the online number copied into submit.
        boolean offlineResult = offline(offline);
        if (!offlineResult) {
            throw new BigMetaException(LakeErrorCode.OFFLINE_VERSION_FAIL);
        }
        return create(submit);
    }

    private MetaVersionModel getOnline(Guid guid) {
        List<MetaVersionModel> queryResult = metaVersionRepository
                .find(guid, MetaVersionStatusEnum.ONLINE);
        // When several online versions are found, the first in repository order is used, and none
        // gives null.
        return CollectionUtils.isEmpty(queryResult) ? null : queryResult.get(0);
    }

    private boolean offline(MetaVersionModel model) {
        return metaVersionRepository.offline(model);
    }

    private MetaVersionModel create(MetaVersionModel model) {
        model.setVersion(new VersionId(getNewVersion(null == model.getVersion() ? null : model.getVersion().getId())));
        model.setStatus(MetaVersionStatusEnum.ONLINE.getType());
        MetaVersionModel saveResult = metaVersionRepository.save(model);
        // A save that returns no id counts as failed and throws, rolling back any offline done in
        // the same transaction.
        if (saveResult.getId() == null) {
            throw new BigMetaException(LakeErrorCode.CREATE_VERSION_FAIL);
        }
        return saveResult;
    }

    private Long getNewVersion(Long lastVersion) {
        if (null == lastVersion) {
            return DEFAULT_VERSION;
        }
        // Zero or negative stored numbers restart at 1, so 5 gives 6 and 0 gives 1.
        return 0L >= lastVersion ? DEFAULT_VERSION : lastVersion + 1L;
    }

    private MetaVersionModel queryByVersion(Guid guid, VersionId versionId) {
        List<MetaVersionModel> result = metaVersionRepository
                .find(guid, versionId);
        // Only the first match is returned, and no match gives null.
        return CollectionUtils.isEmpty(result) ? null : result.get(0);
    }

    /**
     * Lets the repository be set directly instead of through injection.
     */
    public void setMetaVersionRepository(
            MetaVersionRepository metaVersionRepository) {
        this.metaVersionRepository = metaVersionRepository;
    }
}
