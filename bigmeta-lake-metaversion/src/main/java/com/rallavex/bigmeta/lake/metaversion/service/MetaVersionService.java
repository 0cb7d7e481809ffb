package com.rallavex.bigmeta.lake.metaversion.service;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionDiffRequest;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.rallavex.bigmeta.metalake.model.VersionId;

import java.util.List;

/**
 * 元数据版本相关操作接口
 *
 */
public interface MetaVersionService {

    /**
     * 提交元数据新版本
     *
     * @param request MetaVersionSubmitRequest
     * @return MetaVersionModel
     */
    MetaVersionModel submit(MetaVersionSubmitRequest request);

    /**
     * 批量提交元数据新版本
     *
     * @param requests List<MetaVersionSubmitRequest>
     * @return List<MetaVersionModel>
     */
    List<MetaVersionModel> batchSubmit(List<MetaVersionSubmitRequest> requests);

    /**
     * 清理-删除元数据版本对象
     *
     * @param guid GUID
     * @param versionId VersionId
     * @return Boolean
     */
    Boolean remove(Guid guid, VersionId versionId);

    /**
     * 清理-批量删除元数据版本对象
     *
     * @param guid GUID
     * @return Boolean
     */
    Boolean remove(Guid guid);

    /**
     * 对比元数据版本对象
     *
     * @param request MetaVersionDiffRequest
     * @return MetaVersionDiffModel
     */
    MetaVersionDiffModel diff(MetaVersionDiffRequest request);

    /**
     * 查询元数据版本对象
     *
     * @param guid GUID
     * @param versionId VersionId
     * @return MetaVersionModel
     */
    MetaVersionModel query(Guid guid, VersionId versionId);

    /**
     * 查询元数据版本对象
     *
     * @param guid GUID
     * @return List<MetaVersionModel>
     */
    List<MetaVersionModel> query(Guid guid);

    /**
     * 批量查询元数据版本对象
     *
     * @param guids List<GUID>
     * @return List<MetaVersionModel>
     */
    List<MetaVersionModel> query(Guids guids);
}
