/*
 * Finds the SQL dialect stored for a SQL entity. It looks up the SQL-typed entity by guid and
 * tenant, reads the "dialect" field from the entity's JSON and maps that text onto the SqlDialect
 * enum.
 */
package com.rallavex.bigmeta.biz.manager.impl;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.biz.manager.SqlManager;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.BizErrorCode;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.req.EntityDefaultRequest;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Objects;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * SQL manager
 */
@Service
public class SqlManagerImpl implements SqlManager {

    @Resource
    private EntityDefaultService entityDefaultService;

    @Override
    public SqlDialect getSqlDialectBySqlGuid(String sqlGuid, Long tenantId) {
        EntityDefaultRequest request = new EntityDefaultRequest();
        request.setGuid(sqlGuid);
        request.setTenantId(tenantId);
        request.setTypeCode(TypeCodeEnum.SQL.getCode());
        EntityDefaultDO entityDefaultDO = entityDefaultService.selectEntityDefault(request);
        // An unknown guid for this tenant is an error, not a default, so a dialect is only ever
        // returned for an entity that exists.
        if (Objects.isNull(entityDefaultDO)) {
            throw new BigMetaException(BizErrorCode.PROCESS_ORIGIN_SQL_ERROR);
        }
        JsonNode dialectNode = entityDefaultDO.getJson().get("dialect");
        // When the JSON has no "dialect" field, the result falls back to POSTGRESQL. A field that
        // is present must match an enum constant name exactly, because valueOf throws
        // IllegalArgumentException for any other text.
        if (Objects.isNull(dialectNode)) {
            return SqlDialect.POSTGRESQL;
        }
        return SqlDialect.valueOf(dialectNode.asText());
    }
}
