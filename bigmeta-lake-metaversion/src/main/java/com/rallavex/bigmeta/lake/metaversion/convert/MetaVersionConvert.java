/*
 * Converts meta-version records between the stored row form, the domain model and a submit
 * request. Identifier wrappers are unwrapped into raw ids for the row and rebuilt when reading it
 * back. The diff is a JSON string in the row but a parsed object in the model. The request
 * conversion fills only business time, content, guid and an MD5 digest of the content, leaving id,
 * version, status and diff for the caller.
 */
package com.rallavex.bigmeta.lake.metaversion.convert;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Id;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaVersionDO;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.lake.metaversion.utils.DigestUtil;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;

import org.apache.commons.lang3.StringUtils;

public class MetaVersionConvert {

    public static MetaVersionDO fromModel(MetaVersionModel model) {
        MetaVersionDO metaVersionDO = new MetaVersionDO();
        // Id and version stay unset on the row when the model has none, as for a version not yet
        // saved; the guid is read without a check and must be present.
        if (null != model.getId()) {
            metaVersionDO.setId(model.getId().getId());
        }
        metaVersionDO.setTenantId(model.getGuid().getTenantId().getId());
        metaVersionDO.setGuid(model.getGuid().getGuid());
        if (null != model.getVersion()) {
            metaVersionDO.setVersion(model.getVersion().getId());
        }
        if (null != model.getDiff()) {
            // WriteMapNullValue keeps null fields in the JSON instead of dropping them, so a diff
            // whose parts are null is stored with those keys present.
            metaVersionDO.setDiff(JSON
                    .toJSONString(model.getDiff(),
                            SerializerFeature.WriteMapNullValue));
        }
        metaVersionDO.setContent(model.getContent());
        metaVersionDO.setContentDigest(model.getContentDigest());
        metaVersionDO.setStatus(model.getStatus());
        metaVersionDO.setBizTime(model.getBizTime());
        return metaVersionDO;
    }

    public static MetaVersionModel toModel(MetaVersionDO metaVersionDO) {
        MetaVersionModel model = new MetaVersionModel();
        if (null != metaVersionDO.getId()) {
            model.setId(new Id(metaVersionDO.getId()));
        }
        model.setGuid(new Guid(new TenantId(metaVersionDO.getTenantId()), metaVersionDO.getGuid()));
        if (null != metaVersionDO.getVersion()) {
            model.setVersion(new VersionId(metaVersionDO.getVersion()));
        }
        // A null, empty or whitespace-only diff column leaves the model's diff unset instead of
        // being parsed.
        if (StringUtils.isNotBlank(metaVersionDO.getDiff())) {
            model.setDiff(JSON
                    .parseObject(metaVersionDO.getDiff(),
                            MetaVersionDiffModel.class));
        }
        model.setContent(metaVersionDO.getContent());
        model.setContentDigest(metaVersionDO.getContentDigest());
        model.setStatus(metaVersionDO.getStatus());
        model.setBizTime(metaVersionDO.getBizTime());
        return model;
    }

    public static MetaVersionModel toModel(MetaVersionSubmitRequest request) {
        MetaVersionModel model = new MetaVersionModel();
        model.setBizTime(request.getBizTime());
        model.setContent(request.getContent());
        model.setGuid(request.getGuid());
        // Two requests with identical content strings get equal digests, which the manager
        // compares against the online version before diffing.
        model.setContentDigest(DigestUtil.md5(request.getContent()));
        return model;
    }
}
