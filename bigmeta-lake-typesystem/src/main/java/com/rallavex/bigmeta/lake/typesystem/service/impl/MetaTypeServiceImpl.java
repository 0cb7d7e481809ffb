/*
 * Stores per-tenant metadata type records through the inherited mapper and keeps two other stores
 * in step with them: a physical table created, altered or dropped through the DDL executor, and
 * version snapshots submitted to the version service. Creating a type first rejects a live
 * duplicate, then runs DDL, submits a version and inserts the row; if any of these fails, the new
 * table is dropped. Each attribute change loads the type through checkMetaType, edits its
 * attribute list in memory, submits a new version, runs relationship DDL where applicable and
 * writes the record back through update. The query methods build lambda wrappers from whichever
 * model fields are non-null and share pageQuery for paging.
 */
package com.rallavex.bigmeta.lake.typesystem.service.impl;

import static com.rallavex.bigmeta.common.exception.SystemErrorCode.PARAMS_CHECK_ERROR_1;
import static com.rallavex.bigmeta.common.util.Checker.check;
import static com.rallavex.bigmeta.common.util.Checker.checkNotNull;

import cn.hutool.core.util.StrUtil;

import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.biz.enums.MetaTypeAttributeEnum;
import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.ObjectUtils;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.dao.mapper.rdms.MetaTypeMapper;
import com.rallavex.bigmeta.lake.metaversion.service.MetaVersionService;
import com.rallavex.bigmeta.lake.metaversion.service.vo.MetaVersionSubmitRequest;
import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLExecutor;
import com.rallavex.bigmeta.lake.storage.admin.model.Column;
import com.rallavex.bigmeta.lake.storage.admin.model.Table;
import com.rallavex.bigmeta.lake.typesystem.service.MetaTypeService;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeAttributeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.lake.typesystem.service.dto.ModelDoUtils;
import com.rallavex.bigmeta.metalake.enums.ErTypeEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeAttributeModel;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.rallavex.bigmeta.metalake.model.MetaVersionModel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.List;
import java.util.Objects;

import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * 元数据类型服务类
 *
 */
@Slf4j
@Service
public class MetaTypeServiceImpl extends ServiceImpl<MetaTypeMapper, MetaTypeDO> implements
    MetaTypeService {

    /**
     * Version store; create and versionDiff take the submitted version id from it, and
     * deleteByCode removes versions by type key.
     */
    @Resource
    MetaVersionService metaVersionService;

    /**
     * Runs the physical table DDL for entity and relationship types: create in create, alter in
     * ddlExecute, drop in deleteByCode and in the rollback of create.
     */
    @Resource
    private DDLExecutor ddlExecutor;

    private static final String PERCENT_SIGN = "%";

    /**
     * Only a non-null model with a non-empty type code passes the checks. The tenant, code and ER
     * type of the model are used for the duplicate lookup.
     */
    @Override
    public MetaTypeModel create(MetaTypeModel metaType) {
        Checker.checkNotNull(metaType, PARAMS_CHECK_ERROR_1,
            " meta type must not be null");
        String typeCode = metaType.getTypeCode();
        Checker.checkNotEmpty(typeCode, PARAMS_CHECK_ERROR_1,
            " meta type code can not be blank");
        MetaTypeRequest request = MetaTypeRequest.builder()
            .tenantId(metaType.getTenantId())
            .typeCode(typeCode)
            .erType(metaType.getErType())
            .build();
        // Any live row for the tenant and code (and ER type, when set) stops creation before any
        // DDL runs, so the existing type's table is never dropped by the catch below.
        List<MetaTypeDO> list = getTypeList(request);
        if (ObjectUtils.isNotEmpty(list)) {
            if (list.size() > 1) {
                throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR,
                    "meta type code more than one:" + typeCode);
            }
            throw new BigMetaException(SystemErrorCode.SYSTEM_ERROR,
                "meta type code exists:" + typeCode);
        }
        try {
            //执行ddl
            Table table = ModelDoUtils.modelToDdlTable(metaType);
            // An ER type that is neither entity nor relationship creates no table, but the version
            // and the database row are still written.
            Integer erType = metaType.getErType();
            if (ErTypeEnum.ENTITY.getCode().equals(erType)) {
                ddlExecutor.createEntity(table);
            } else if (ErTypeEnum.RELATIONSHIP.getCode().equals(erType)) {
                ddlExecutor.createRelationship(table);
            }

            //metavertion
            MetaVersionSubmitRequest versionRequest = ModelDoUtils.getMetaVersionSubmitRequest(metaType);
            MetaVersionModel metaVersionModel = metaVersionService.submit(versionRequest);
            // A result without a version object leaves the model's version id as null rather than
            // failing.
            Long versionId = metaVersionModel.getVersion() != null ? metaVersionModel.getVersion().getId() : null;
            metaType.setVersion(versionId);
            //数据库记录
            MetaTypeDO entity = ModelDoUtils.modelToDo(metaType);
            baseMapper.insert(entity);
            return ModelDoUtils.doToModel(entity);
        } catch (Exception e) {
            // Any exception in the try ends here: the table named by the underscore form of the
            // type code is dropped, and the cause is passed on to the caller.
            if (ErTypeEnum.ENTITY.getCode().equals(metaType.getErType())) {
                ddlExecutor.dropEntity(StrUtil.toUnderlineCase(metaType.getTypeCode()));
            } else if (ErTypeEnum.RELATIONSHIP.getCode().equals(metaType.getErType())) {
                ddlExecutor.dropRelationship(StrUtil.toUnderlineCase(metaType.getTypeCode()));
            }
            // Business exceptions pass through as they are; any other exception is wrapped as a
            // system error with its message and cause kept.
            throw e instanceof BigMetaException ? (BigMetaException) e : new BigMetaException(SystemErrorCode.SYSTEM_ERROR, e, e.getMessage());
        }
    }

    /**
     * Builds the UPDATE filter from the converted record's ER type, type code and tenant, limited
     * to rows not marked deleted. When at least one row changes, the first row matching the same
     * filter is re-read so the caller sees the stored values; otherwise the input model is
     * returned unchanged.
     */
    @Override
    public MetaTypeModel update(MetaTypeModel metaType) {
        MetaTypeDO metaTypeDO = ModelDoUtils.modelToDo(metaType);
        //根据typeCode查询出来的唯一的值，然后再根据sql查出来就是这条值重新update
        LambdaQueryWrapper<MetaTypeDO> wrapper = Wrappers
            .lambdaQuery();
        wrapper.eq(MetaTypeDO::getErType, metaTypeDO.getErType());
        wrapper.eq(MetaTypeDO::getTypeCode, metaTypeDO.getTypeCode());
        wrapper.eq(MetaTypeDO::getIsDeleted, false);
        wrapper.eq(MetaTypeDO::getTenantId, metaTypeDO.getTenantId());
        int ret = baseMapper.update(metaTypeDO, wrapper);
        if (ret > 0) {
            MetaTypeDO selectMetaTypeDO = baseMapper.selectList(wrapper).get(0);
            return ModelDoUtils.doToModel(selectMetaTypeDO);
        }
        return metaType;
    }

    @Override
    public MetaTypeModel queryOne(MetaTypeRequest metaTypeRequest) {
        Checker.checkNotNull(metaTypeRequest, PARAMS_CHECK_ERROR_1,
            "metaTypeRequest is null");
        Checker.checkNotNull(metaTypeRequest.getTenantId(), PARAMS_CHECK_ERROR_1,
            "tenantId is null");
        Checker.checkNotNull(metaTypeRequest.getTypeCode(), PARAMS_CHECK_ERROR_1,
            "typeCode is null");

        List<MetaTypeDO> list = getTypeList(metaTypeRequest);
        if (ObjectUtils.isNotEmpty(list)) {
            if (list.size() > 1) {
                String s =
                    "typeCode and tenantId have more than one record, metaTypeRequest"
                        + metaTypeRequest;
            }
            return ModelDoUtils.doToModel(list.get(0));
        }
        return null;
    }

    /**
     * Matches on tenant and code among rows not marked deleted. The ER type filter is added only
     * when it is set, so a null ER type matches both entities and relationships with that code.
     */
    private List<MetaTypeDO> getTypeList(MetaTypeRequest metaTypeRequest) {
        LambdaQueryWrapper<MetaTypeDO> wrapper = Wrappers
            .lambdaQuery();
        wrapper.eq(BaseDO::getTenantId, metaTypeRequest.getTenantId()).eq(MetaTypeDO::getTypeCode,
                metaTypeRequest.getTypeCode())
            .eq(BaseDO::getIsDeleted, Boolean.FALSE);
        if (Objects.nonNull(metaTypeRequest.getErType())) {
            wrapper.eq(MetaTypeDO::getErType, metaTypeRequest.getErType());
        }
        return baseMapper.selectList(wrapper);
    }

    @Override
    public List<MetaTypeModel> query(MetaTypeModel metaType) {
        MetaTypeDO metaTypeDO = ModelDoUtils.modelToDo(metaType);

        metaTypeDO.setIsDeleted(Boolean.FALSE);
        LambdaQueryWrapper<MetaTypeDO> chainWrapper = getQueryWrapperFromModel(metaType);
        List<MetaTypeDO> selectResult = baseMapper.selectList(chainWrapper);
        return ModelDoUtils.doToModels(selectResult);
    }

    @Override
    public IPage<MetaTypeModel> pagingQuery(MetaTypeModel metaTypeModel, long page, long size) {
        LambdaQueryWrapper<MetaTypeDO> queryWrapper = getQueryWrapperFromModel(metaTypeModel);
        queryWrapper.orderByAsc(BaseDO::getId);
        return pageQuery(page, size, queryWrapper);
    }

    @Override
    public IPage<MetaTypeModel> pagingQueryBySrcOrDst(MetaTypeModel metaTypeModel, long page,
        long size) {
        LambdaQueryWrapper<MetaTypeDO> wrapper = Wrappers.lambdaQuery();
        // 括号包住 OR 条件，使租户条件对两侧都生效
        wrapper.and(w -> w.eq(MetaTypeDO::getSrcTypeCode, metaTypeModel.getSrcTypeCode()).or()
            .eq(MetaTypeDO::getDstTypeCode, metaTypeModel.getDstTypeCode()));
        wrapper.eq(MetaTypeDO::getTenantId, metaTypeModel.getTenantId());
        return pageQuery(page, size, wrapper);
    }

    @Override
    public IPage<MetaTypeModel> likeQuery(MetaTypeModel metaTypeModel, long page, long size) {
        LambdaQueryWrapper<MetaTypeDO> queryWrapper = getLikeQueryWrapperFromModel(metaTypeModel);
        queryWrapper.orderByAsc(BaseDO::getId);
        return pageQuery(page, size, queryWrapper);
    }

    /**
     * Each non-null field among id, tenant, ER type, type code and parent type code adds one
     * equality; every other field is ignored.
     */
    private LambdaQueryWrapper<MetaTypeDO> getQueryWrapperFromModel(MetaTypeModel metaTypeModel) {
        LambdaQueryWrapper<MetaTypeDO> queryWrapper = new LambdaQueryWrapper<>();

        if (metaTypeModel == null) {
            return queryWrapper;
        }

        if (metaTypeModel.getId() != null) {
            queryWrapper.eq(BaseDO::getId, metaTypeModel.getId());
        }

        if (metaTypeModel.getTenantId() != null) {
            queryWrapper.eq(BaseDO::getTenantId, metaTypeModel.getTenantId());
        }

        if (metaTypeModel.getErType() != null) {
            queryWrapper.eq(MetaTypeDO::getErType, metaTypeModel.getErType());
        }

        if (metaTypeModel.getTypeCode() != null) {
            queryWrapper.eq(MetaTypeDO::getTypeCode, metaTypeModel.getTypeCode());
        }

        if (metaTypeModel.getParentTypeCode() != null) {
            queryWrapper.eq(MetaTypeDO::getParentTypeCode, metaTypeModel.getParentTypeCode());
        }

        return queryWrapper;
    }

    /**
     * Tenant and ER type are exact matches, while the name is a case-insensitive substring match.
     */
    private LambdaQueryWrapper<MetaTypeDO> getLikeQueryWrapperFromModel(MetaTypeModel metaTypeModel) {
        LambdaQueryWrapper<MetaTypeDO> queryWrapper = new LambdaQueryWrapper<>();

        if (metaTypeModel == null) {
            return queryWrapper;
        }
        
        if (metaTypeModel.getTenantId() != null) {
            queryWrapper.eq(BaseDO::getTenantId, metaTypeModel.getTenantId());
        }

        if (metaTypeModel.getErType() != null) {
            queryWrapper.eq(MetaTypeDO::getErType, metaTypeModel.getErType());
        }
        
        if (metaTypeModel.getTypeName() != null) {
            // For example, a type name of "Order" becomes the pattern "%order%", which is compared
            // with LOWER(type_name). The pattern is passed as the bound parameter {0}, not spliced
            // into the SQL.
            String name = "%" + StringUtils.lowerCase(metaTypeModel.getTypeName()) + "%";
            queryWrapper.apply("LOWER(type_name) like {0}", name);
        }

        return queryWrapper;
    }

    @Override
    public MetaTypeModel addAttribute(MetaTypeAttributeRequest metaTypeAttributeRequest) {
        MetaTypeModel metaTypeModel = checkMetaType(metaTypeAttributeRequest);
        check(!metaTypeModel.containsAttribute(metaTypeAttributeRequest),PARAMS_CHECK_ERROR_1,"attribute already exist");

        //增加属性字段
        ModelDoUtils.addAttribute(metaTypeModel, metaTypeAttributeRequest);

        //增加版本
        versionDiff(metaTypeModel);

        //DDL执行
        if (ErTypeEnum.RELATIONSHIP.getCode().equals(metaTypeAttributeRequest.getBelongsErType())) {
            ddlExecute(metaTypeModel, null, metaTypeAttributeRequest);
        }
        return update(metaTypeModel);
    }

    @Override
    public MetaTypeModel updateAttribute(MetaTypeAttributeRequest metaTypeAttributeRequest) {
        MetaTypeModel metaTypeModel = checkMetaType(metaTypeAttributeRequest);

        //更新属性字段
        MetaTypeAttributeModel oldAttribute = metaTypeModel.replaceAttribute(metaTypeAttributeRequest);
        // A null result means no attribute matched the request. The call fails at this point and
        // neither a version nor the record is written.
        if (null == oldAttribute) {
            throw new BigMetaException(PARAMS_CHECK_ERROR_1, " attribute replace fail");
        }

        //增加版本
        versionDiff(metaTypeModel);
        return update(metaTypeModel);
    }

    @Override
    public MetaTypeModel deleteAttribute(MetaTypeAttributeRequest metaTypeAttributeRequest) {
        MetaTypeModel metaTypeModel = checkMetaType(metaTypeAttributeRequest);

        //删除属性字段
        ModelDoUtils.dropAttribute(metaTypeModel, metaTypeAttributeRequest);

        //增加版本
        versionDiff(metaTypeModel);

        if (ErTypeEnum.RELATIONSHIP.getCode().equals(metaTypeAttributeRequest.getBelongsErType())) {
            //DDL执行
            ddlExecute(metaTypeModel, metaTypeAttributeRequest, null);
        }

        return update(metaTypeModel);
    }

    @Override
    public boolean deleteByCode(MetaTypeRequest metaTypeRequest) {
        Long tenantId = metaTypeRequest.getTenantId();
        String typeCode = metaTypeRequest.getTypeCode();
        Integer erType = metaTypeRequest.getErType();

        //ddl执行
        String underLineTypeCode = StrUtil.toUnderlineCase(typeCode);
        if(ErTypeEnum.RELATIONSHIP.getCode().equals(erType)){
            ddlExecutor.dropRelationship(underLineTypeCode);
        }else if(ErTypeEnum.ENTITY.getCode().equals(erType)){
            ddlExecutor.dropEntity(underLineTypeCode);
        }

        //删除版本
        metaVersionService.remove(new Guid(new TenantId(tenantId), "TYPE#" + typeCode));

        // Only a request without an ER type checks first for a live record, returning false when
        // none exists. The delete below then matches on tenant and code alone.
        if (erType == null) {
            MetaTypeModel metaTypeModel = queryOne(metaTypeRequest);
            if (metaTypeModel == null) {
                return Boolean.FALSE;
            }
        }

        LambdaQueryWrapper<MetaTypeDO> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(BaseDO::getTenantId, tenantId)
            .eq(MetaTypeDO::getTypeCode, typeCode);

        return baseMapper.delete(wrapper) > 0;
    }

    @Override
    public boolean deleteById(Long id) {
        if (id == null) {
            return Boolean.FALSE;
        }
        return baseMapper.deleteById(id) > 0;
    }

    @Override
    public boolean checkExistsByCode(Integer type, String code, Long tenantId) {
        LambdaQueryWrapper<MetaTypeDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(MetaTypeDO::getErType, type)
            .eq(MetaTypeDO::getTypeCode, code)
            .eq(MetaTypeDO::getTenantId, tenantId)
            .eq(MetaTypeDO::getIsDeleted, false);
        return baseMapper.exists(wrapper);
    }
    
    @Override
    public boolean checkExistsByName(Integer type, String name, Long tenantId) {
        LambdaQueryWrapper<MetaTypeDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(MetaTypeDO::getErType, type)
                .eq(MetaTypeDO::getTypeName, name)
                .eq(MetaTypeDO::getTenantId, tenantId)
                .eq(MetaTypeDO::getIsDeleted, false);
        return baseMapper.exists(wrapper);
    }

    @Override
    public boolean checkExistsBuiltinAttribute(MetaTypeAttributeRequest model) {

        String code = model.getCode();
        for (MetaTypeAttributeEnum value : MetaTypeAttributeEnum.values()) {
            if (value.getCode().equals(code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkExistsBuiltinRelation(MetaTypeModel model) {
        if (!ErTypeEnum.RELATIONSHIP.getCode().equals(model.getErType())) {
            // throw exception
            throw new BigMetaException(LakeErrorCode.ER_TYPE_MISMATCH);
        }
        List<String> notEditableList = TypeCodeEnum.builtinList();
        return notEditableList.contains(model.getTypeCode());
    }


    /**
     * The third argument asks the paginator to run a count query as well. For example, page 2 with
     * size 10 returns rows 11 to 20 of the filtered result, with the total and page count filled
     * in. The result fields are copied onto the request page, and its records are then mapped from
     * data objects to models.
     */
    private IPage<MetaTypeModel> pageQuery(long page, long size,
        LambdaQueryWrapper<MetaTypeDO> wrapper) {
        Page<MetaTypeDO> paging = new Page<>(page, size, true);
        Page<MetaTypeDO> selectResult = baseMapper.selectPage(paging, wrapper);

        paging.setPages(selectResult.getPages());
        paging.setTotal(selectResult.getTotal());
        paging.setRecords(selectResult.getRecords());

        return paging.convert(ModelDoUtils::doToModel);
    }

    /**
     * Requires a request and a belongs type code. The lookup goes through query, so a null tenant
     * or ER type drops that filter, and the first row found is used. When nothing is found, a
     * data-not-found error is raised with the tenant and code.
     */
    private MetaTypeModel checkMetaType(MetaTypeAttributeRequest metaTypeAttributeRequest) {
        check(null != metaTypeAttributeRequest,PARAMS_CHECK_ERROR_1,"metaTypeAttributeRequest is null");
        String belongsTypeCode = metaTypeAttributeRequest.getBelongsTypeCode();
        Long tenantId = metaTypeAttributeRequest.getTenantId();

        check(null != belongsTypeCode, PARAMS_CHECK_ERROR_1, "belongsTypeCode is null");

        MetaTypeModel request = MetaTypeModel.builder()
            .tenantId(tenantId).typeCode(belongsTypeCode)
            .erType(metaTypeAttributeRequest.getBelongsErType())
            .build();

        List<MetaTypeModel> found = this.query(request);
        MetaTypeModel metaTypeModel = found.isEmpty() ? null : found.get(0);
        checkNotNull(metaTypeModel,
            LakeErrorCode.DATA_NOT_FOUND, "TypeCode in tenantId:" + tenantId, belongsTypeCode);
        return metaTypeModel;

    }

    /**
     * Submits a version built from the current model and stores the returned version id on the
     * model. When the service returns null, the model keeps its previous version; when the result
     * has no version object, the id becomes null.
     */
    private void versionDiff(MetaTypeModel metaTypeModel) {

        //metavertion
        MetaVersionSubmitRequest versionRequest = ModelDoUtils
            .getMetaVersionSubmitRequest(metaTypeModel);
        MetaVersionModel metaVersionModel = metaVersionService.submit(versionRequest);
        if (metaVersionModel != null) {
            metaTypeModel.setVersion(
                metaVersionModel.getVersion() != null ? metaVersionModel.getVersion().getId()
                    : null);
        }
    }

    /**
     * Each of drop and add, when non-null, becomes a one-element column array, and the other array
     * stays empty. A call passing one attribute therefore alters exactly one column.
     */
    private void ddlExecute(MetaTypeModel metaTypeModel,
        MetaTypeAttributeModel drop, MetaTypeAttributeModel add) {
        Table table = ModelDoUtils.modelToDdlTable(metaTypeModel);

        Column[] adds = new Column[0];
        Column[] drops = new Column[0];
        if(null != drop) {
            drops = new Column[]{ModelDoUtils.typeAttrToColumn(drop)};
        }
        if(null != add) {
            adds = new Column[]{ModelDoUtils.typeAttrToColumn(add)};
        }

        Integer erType = metaTypeModel.getErType();
        // The table's columns are set to null before the alter call, so the alter carries only the
        // add and drop arrays.
        table.columns(null);
        if (ErTypeEnum.ENTITY.getCode().equals(erType)) {
            ddlExecutor.alterEntity(table, adds, drops);
        } else if (ErTypeEnum.RELATIONSHIP.getCode().equals(erType)) {
            ddlExecutor.alterRelationship(table, adds, drops);
        }
    }

}
