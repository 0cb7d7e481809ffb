/*
 * Fetches a stored result by uuid within a tenant as a DTO, on top of MyBatis-Plus IService CRUD.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.rallavex.bigmeta.service.dto.ResultDataDTO;
import com.baomidou.mybatisplus.extension.service.IService;

public interface ResultDataService extends IService<ResultDataDO> {

    ResultDataDTO getResultDataByUuid(String uuid, Long tenantId);
}
