package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.service.res.DataAssetsAttributeResponse;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;
import java.util.Map;

/**
 * 数据资产元类型（实体）管理
 */
public interface DataEntityManager {

    /**
     * 查询实体列表
     *
     * @param keyword
     * @param tenantId
     * @param pageNo
     * @param pageSize
     * @return
     */
    IPage<MetaTypeModel> queryEntityList(String keyword, Long tenantId, Long pageNo, Long pageSize);

    /**
     * 根据guid查询实体信息
     *
     * @param guidList
     * @return
     */
    List<MetaTypeModel> queryEntityList(List<String> guidList, Long tenantId);

    /**
     * 创建实体
     *
     * @param metaTypeModel
     * @return
     */
    MetaTypeModel createEntity(MetaTypeModel metaTypeModel);

    /**
     * 查询实体信息
     *
     * @param guid
     * @param tenantId
     * @return
     */
    MetaTypeModel queryEntityDetail(String guid, Long tenantId);

    /**
     * 实体属性创建
     *
     * @param request
     * @return
     */
    MetaTypeAttributeModel createEntityAttribute(MetaTypeAttributeRequest request);

    /**
     * 更新实体
     *
     * @param guid
     * @param uniqueId
     * @param desc
     * @return
     */
    MetaTypeModel updateEntity(String name, String guid, String uniqueId, String desc, Long tenantId);

    /**
     * 删除实体
     *
     * @param id
     * @param tenantId
     */
    void deleteEntity(Long id, Long tenantId);

    /**
     * 实体属性更新
     *
     * @param request
     * @return
     */
    MetaTypeAttributeModel updateEntityAttribute(MetaTypeAttributeRequest request);

    /**
     * 删除属性
     *
     * @param request
     */
    void deleteEntityAttribute(MetaTypeAttributeRequest request);

    /**
     * 查询实体关系列表
     *
     * @param tenantId
     * @return
     */
    IPage<MetaTypeModel> queryEntityRelationList(String keyWord, Long tenantId, long pageNo, long pageSize);

    /**
     * 查询数据目录列表
     *
     * @param keyword
     * @param tenantId
     * @return
     */
    Pagination<Map<String, Object>> queryDefaultDataAssetsList(String keyword, String sort, Long tenantId, long pageNo,
                                                               long pageSize);

    /**
     * 查询数据库对象列表
     *
     * @param keyword
     * @param sort
     * @param tenantId
     * @param pageNo
     * @param pageSize
     * @return
     */
    Pagination<Map<String, Object>> queryDatabaseDataAssetsList(String keyword, String sort, Long tenantId, long pageNo,
                                                                long pageSize);

    /**
     * 查询表实体列表
     *
     * @param keyword
     * @param sort
     * @param tenantId
     * @param pageNo
     * @param pageSize
     * @return
     */
    Pagination<Map<String, Object>> queryTableDataAssetsList(String keyword, String sort, Long tenantId, long pageNo,
                                                             long pageSize);

    /**
     * 查询列实体列表
     *
     * @param keyword
     * @param sort
     * @param tenantId
     * @param pageNo
     * @param pageSize
     * @return
     */
    Pagination<Map<String, Object>> queryColumnDataAssetsList(String keyword, String sort, Long tenantId, long pageNo,
                                                              long pageSize);

    /**
     * 查询默认实体属性
     *
     * @param guid
     * @param name
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryDefaultDataAssetsAttribute(String guid, String name, Long tenantId);

    /**
     * 查询数据库实体属性
     *
     * @param guid
     * @param name
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryDatabaseDataAssetsAttribute(String guid, String name, Long tenantId);

    /**
     * 查询表实体信息
     *
     * @param guid
     * @param name
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryTableDataAssetsAttribute(String guid, String name, Long tenantId);

    /**
     * 查询列实体的属性
     *
     * @param guid
     * @param name
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryColumnDataAssetsAttribute(String guid, String name, Long tenantId);

    /**
     * 获取表头
     *
     * @param guid
     * @param tenantId
     * @return
     */
    Map<String, String> queryTableHeader(String guid, Long tenantId);

}
