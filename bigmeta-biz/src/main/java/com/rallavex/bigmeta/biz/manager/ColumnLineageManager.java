package com.rallavex.bigmeta.biz.manager;

import com.rallavex.bigmeta.atlas.dto.ColumnAtlasDTO;
import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.manager.dto.ColumnProcessDTO;
import com.rallavex.bigmeta.biz.manager.dto.InDirectTableDTO;
import com.rallavex.bigmeta.biz.manager.lineage.model.EntityRelation;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Enumeration and process lookups are scoped by tenantId. Direct and indirect traversals take only
 * guids. Only the direct column traversal has a depth limit; the table indirect traversal has
 * none.
 */
public interface ColumnLineageManager {

    /**
     * 列信息枚举
     *
     * @param tenantId
     * @param tableGuidCollection
     * @return
     */
    Map<String, List<ColumnAtlasDTO>> traverseColumnGuidMap(Long tenantId, Collection<String> tableGuidCollection);

    /**
     * 查询列生成任务
     *
     * @param tenantId
     * @param columnGuid
     * @return
     */
    List<ColumnProcessDTO> traverseColumnProcess(Long tenantId, String columnGuid);

    /**
     * 查询列血缘
     *
     * @param columnGuid
     * @param depth
     * @param direction
     * @return
     */
    EntityRelation traverseColumnDirect(String columnGuid, DirectionEnum direction, int depth);

    /**
     * 查询列下表间接血缘
     *
     * @param columnGuid
     * @param direction
     * @return
     */
    EntityRelation traverseTableIndirect(String columnGuid, DirectionEnum direction);

    /**
     * 依据能用列查询表间接血缘
     *
     * @param tenantId
     * @param columnGuid
     * @return
     */
    List<InDirectTableDTO> traverseInDirectTable(Long tenantId, String columnGuid);

}
