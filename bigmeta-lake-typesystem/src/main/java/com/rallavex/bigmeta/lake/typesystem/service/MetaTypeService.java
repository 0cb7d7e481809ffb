/*
 * Declares the meta type service contract. Whole models are created, updated, looked up through a
 * request or paged by pageNo and pageSize. Single attributes are added, updated or deleted through
 * an attribute request, and each of those calls returns a MetaTypeModel. Types are deleted by code
 * request or id. Boolean checks test whether a code, name, builtin attribute or builtin relation
 * exists; the code and name checks are scoped by erType and tenantId.
 */
package com.rallavex.bigmeta.lake.typesystem.service;

import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.baomidou.mybatisplus.core.metadata.IPage;

import java.util.List;

public interface MetaTypeService {
    MetaTypeModel create(MetaTypeModel metaType);

    MetaTypeModel update(MetaTypeModel metaType);

    MetaTypeModel queryOne(MetaTypeRequest request);

    List<MetaTypeModel> query(MetaTypeModel metaType);

    IPage<MetaTypeModel> pagingQuery(MetaTypeModel metaType, long pageNo, long pageSize);

    IPage<MetaTypeModel> pagingQueryBySrcOrDst(MetaTypeModel metaType, long pageNo, long pageSize);

    IPage<MetaTypeModel> likeQuery(MetaTypeModel metaType, long pageNo, long pageSize);

    MetaTypeModel addAttribute(MetaTypeAttributeRequest attributeRequest);

    MetaTypeModel updateAttribute(MetaTypeAttributeRequest attributeRequest);

    MetaTypeModel deleteAttribute(MetaTypeAttributeRequest attributeRequest);

    boolean deleteByCode(MetaTypeRequest request);

    boolean deleteById(Long id);

    boolean checkExistsByCode(Integer erType, String typeCode, Long tenantId);

    boolean checkExistsByName(Integer erType, String name, Long tenantId);

    boolean checkExistsBuiltinAttribute(MetaTypeAttributeRequest attributeRequest);

    boolean checkExistsBuiltinRelation(MetaTypeModel relation);
}
