package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.UpdateMetaTypeModel;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.metalake.model.DataAssetsList;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.baomidou.mybatisplus.core.metadata.IPage;

/**
 * 关系管理接口
 */
public interface RelationManager {

    /**
     * 关系定义分页查询
     */
    IPage<MetaTypeModel> queryRelationList(String keyWord, Long tenantId, long pageNo, long pageSize);

    /**
     * 关系定义创建
     */
    MetaTypeModel createRelation(MetaTypeModel metaTypeModel);

    /**
     * 关系定义更新
     */
    MetaTypeModel updateRelation(UpdateMetaTypeModel metaTypeModel);

    /**
     * 关系定义删除
     */
    void deleteRelation(String code, Long tenantId);

    /**
     * 关系定义详情
     */
    MetaTypeModel queryRelationDetail(MetaTypeModel metaTypeModel);

    /**
     * 创建关系属性
     */
    MetaTypeAttributeModel createRelationAttribute(MetaTypeAttributeRequest request);

    /**
     * 更新关系属性
     */
    MetaTypeAttributeModel updateRelationAttribute(MetaTypeAttributeRequest request);

    /**
     * 删除关系属性
     */
    void deleteRelationAttribute(String relationCode, String code, Long tenantId);

    /**
     * 查询关系列表
     */
    DataAssetsList queryDefaultDataAssetsList(String code, String entityCode, String guid, Long tenantId, long page,
            long size);


}
