/*
 * Looks up a single stored result row by uuid within a tenant and maps it to a ResultDataDTO
 * through ResultDataConverter.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ResultDataMapper;
import com.rallavex.bigmeta.service.ResultDataService;
import com.rallavex.bigmeta.service.converter.ResultDataConverter;
import com.rallavex.bigmeta.service.dto.ResultDataDTO;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 结果数据 服务实现类
 * </p>
 */
@Service
public class ResultDataServiceImpl extends ServiceImpl<ResultDataMapper, ResultDataDO> implements ResultDataService {

    /**
     * 根据uuid查询结果数据
     *
     * @param uuid     uuid
     * @param tenantId 租户ID
     * @return ResultDataDTO
     */
    @Override
    public ResultDataDTO getResultDataByUuid(String uuid, Long tenantId) {
        // An empty or null uuid or a missing tenant is rejected with an exception rather than
        // returning nothing.
        if (StringUtils.isEmpty(uuid) || tenantId == null) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenantId or uuid is null");
        }
        LambdaQueryWrapper<ResultDataDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(ResultDataDO::getUuid, uuid)
                .eq(BaseDO::getTenantId, tenantId);
        // getOne with a wrapper expects at most one match. Under MyBatis-Plus defaults, more than
        // one row for the uuid and tenant raises an exception, and no matching row passes null to
        // the converter.
        return ResultDataConverter.INSTANCE.map(this.getOne(wrapper));
    }
}
