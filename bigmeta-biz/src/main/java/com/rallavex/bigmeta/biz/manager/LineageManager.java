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
     * @param relationType
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryLineageTable(String tableGuid, Integer depth, String direction, String relationType, Long tenantId);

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
     * 根据加工过程得到所属的SQL
     * @param processGuid
     * @param tenantId
     * @return
     */
    EntityResponse querySqlEntityResponseByProcess(String processGuid, Long tenantId);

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
     * Same build, but it starts from one given caliber (caliberGuid) and its expression instead of
     * resolving calibers from the column.
     */
    String buildCompressCaliberExpressionFromCaliberGuid(String caliberGuid, String expression, CaliberCompressContext ctx);

    /**
     * Variant of the column-based build that takes a CaliberCompressWithSchemaPrefixContext in
     * place of the plain context.
     */
    String buildCompressCaliberExpressionFromColumnGuidWithSchema(String columnGuid, CaliberCompressWithSchemaPrefixContext context);

    /**
     * Caliber-based build taking the schema-prefix context. Keep it paired with the plain version
     * so both entry points stay available.
     */
    String buildCompressCaliberExpressionFromCaliberGuidWithSchema(String caliberGuid, String expression, CaliberCompressWithSchemaPrefixContext ctx);

    /**
     * 根据字段列表获取血缘
     * @param columnGuid
     * @param tableGuidList
     * @param depth
     * @param direction
     * @param relationType
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryLineageColumn(String columnGuid, List<String> tableGuidList, Integer depth, String direction, String relationType, Long tenantId);

    /**
     * 获取血缘的弹框信息
     * @param columnGuid
     * @param tenantId
     * @return
     */
    @Deprecated
    VertexEdgeResponse queryOperatorLineage(String columnGuid, Long tenantId);

}
