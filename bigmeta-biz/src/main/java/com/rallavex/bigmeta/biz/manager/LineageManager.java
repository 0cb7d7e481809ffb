package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressContext;
import com.rallavex.bigmeta.biz.manager.dto.CaliberCompressWithSchemaPrefixContext;
import com.rallavex.bigmeta.service.res.EntityRelationResponse;
import com.rallavex.bigmeta.service.res.EntityResponse;
import com.rallavex.bigmeta.service.res.VertexEdgeResponse;

import java.util.List;

public interface LineageManager {

    /**
     * 获取表所有字段的血缘
     * @param tableGuid
     * @param depth
     * @param direction
     * @param ignoreReturnsGroupGuid
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryLineageTable(String tableGuid, Integer depth, String direction, String ignoreReturnsGroupGuid, Long tenantId);

    /**
     * 获取表SQL加工的标签
     * @param tableGuid
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse querySqlTag(String tableGuid, Long tenantId);

    /**
     * 获取字段所有口径列表
     * @param columnGuid
     * @param tenantId
     * @return
     */
    EntityRelationResponse queryCaliberByColumn(String columnGuid, Long tenantId);

    /**
     * 根据口径GUID查询SQL
     * @param caliberGuid
     * @param tenantId
     * @return
     */
    String querySqlContentByCaliber(String caliberGuid, Long tenantId);

    /**
     * 根据SQL任务得到生成的内容
     * @param sqlTaskGuid
     * @param tenantId
     * @return
     */
    EntityResponse querySqlEntityResponseByProcess(String sqlTaskGuid, Long tenantId);

    /**
     * 根据口径GUID查询子字段
     * @param caliberGuid
     * @param tenantId
     * @return
     */
    EntityRelationResponse queryUpstreamColumnByCaliberGuid(String caliberGuid, Long tenantId);

    /**
     * Builds the compressed caliber expression starting from a column. The context object is
     * passed through to carry build settings.
     */
    String buildCompressCaliberExpressionFromColumnGuid(String columnGuid, CaliberCompressContext context);

    /**
     * Same build, but it starts from one given caliber (calculationGuid) of the column instead of
     * resolving calibers from the column.
     */
    String buildCompressCaliberExpressionFromCaliberGuid(String calculationGuid, String columnGuid, CaliberCompressContext buildContext);

    /**
     * Variant of the column-based build that takes a CaliberCompressWithSchemaPrefixContext in
     * place of the plain context.
     */
    String buildCompressCaliberExpressionFromColumnGuidWithSchema(String columnGuid, CaliberCompressWithSchemaPrefixContext context);

    /**
     * Caliber-based build taking the schema-prefix context. Keep it paired with the plain version
     * so both entry points stay available.
     */
    String buildCompressCaliberExpressionFromCaliberGuidWithSchema(String calculationGuid, String columnGuid, CaliberCompressWithSchemaPrefixContext context);

    /**
     * 根据字段列表获取血缘
     * @param tableGuid  表GUID, 主要用于修饰GUID。如careingGuids=abc，tableGuid=table，则转换以后的GUID=table.abc
     * @param careingGuids
     * @param depth
     * @param direction
     * @param ignoreReturnsGroupGuid
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryLineageColumn(String tableGuid, List<String> careingGuids, Integer depth, String direction, String ignoreReturnsGroupGuid, Long tenantId);

    /**
     * 获取血缘的弹框信息
     * @param guid
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryOperatorLineage(String guid, Long tenantId);

}
