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
     * 根据code查询实体信息
     *
     * @param codeList
     * @return
     */
    List<MetaTypeModel> queryEntityList(List<String> codeList, Long tenantId);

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
     * @param code
     * @param tenantId
     * @return
     */
    MetaTypeModel queryEntityDetail(String code, Long tenantId);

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
     * @param code
     * @param name
     * @param desc
     * @param operator
     * @return
     */
    MetaTypeModel updateEntity(String code, String name, String desc, String operator, Long tenantId);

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
    IPage<MetaTypeModel> queryEntityRelationList(String code, Long tenantId, long page, long size);

    /**
     * 查询数据目录列表
     *
     * @param code
     * @param tenantId
     * @return
     */
    Pagination<Map<String, Object>> queryDefaultDataAssetsList(String code, String guid, Long tenantId, long page,
                                                               long size);

    /**
     * 查询数据库对象列表
     *
     * @param code
     * @param guid
     * @param tenantId
     * @param page
     * @param size
     * @return
     */
    Pagination<Map<String, Object>> queryDatabaseDataAssetsList(String code, String guid, Long tenantId, long page,
                                                                long size);

    /**
     * 查询表实体列表
     *
     * @param code
     * @param guid
     * @param tenantId
     * @param page
     * @param size
     * @return
     */
    Pagination<Map<String, Object>> queryTableDataAssetsList(String code, String guid, Long tenantId, long page,
                                                             long size);

    /**
     * 查询列实体列表
     *
     * @param code
     * @param guid
     * @param tenantId
     * @param page
     * @param size
     * @return
     */
    Pagination<Map<String, Object>> queryColumnDataAssetsList(String code, String guid, Long tenantId, long page,
                                                              long size);

    /**
     * 查询默认实体属性
     *
     * @param code
     * @param guid
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryDefaultDataAssetsAttribute(String code, String guid, Long tenantId);

    /**
     * 查询数据库实体属性
     *
     * @param code
     * @param guid
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryDatabaseDataAssetsAttribute(String code, String guid, Long tenantId);

    /**
     * 查询表实体信息
     *
     * @param code
     * @param guid
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryTableDataAssetsAttribute(String code, String guid, Long tenantId);

    /**
     * 查询列实体的属性
     *
     * @param code
     * @param guid
     * @param tenantId
     * @return
     */
    List<DataAssetsAttributeResponse> queryColumnDataAssetsAttribute(String code, String guid, Long tenantId);

    /**
     * 获取表头
     *
     * @param code
     * @param tenantId
     * @return
     */
    Map<String, String> queryTableHeader(String code, Long tenantId);

}
