package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Table 实体 Mapper。
 */
public interface EntityTableMapper extends BaseMapper<EntityTableDO> {

    /**
     * Batch insert that hands the rows to its statement as "list". selectIgnoreDelete below
     * matches guid_hash and ignores is_deleted, with no limit. A second row with the same tenant
     * and guid_hash, even a deleted one, makes MyBatis throw rather than return one.
     */
    void insertList(@Param("list") List<EntityTableDO> list);

    /**
     * selectIgnoreDelete。
     *
     * @param tenantId 租户 ID
     * @param guid     guid
     * @return EntityTableDO
     */
    @ResultMap("mybatis-plus_EntityTableDO")
    @Select("select * from bigmeta_entity_table where tenant_id = #{tenantId} and guid_hash = #{guid}")
    EntityTableDO selectIgnoreDelete(@Param("tenantId") Long tenantId, @Param("guid") String guid);

    /**
     * selectListIgnoreDeleteByIdList。
     *
     * @param list idList
     * @return List<EntityTableDO>
     */
    List<EntityTableDO> selectListIgnoreDeleteByIdList(@Param("list") List<Long> list);

    /**
     * removeByGuidList。
     *
     * @param tenantId    租户 ID
     * @param list        guid 列表
     * @param currentTime 当前时间
     * @param deleteValue 删除标识
     */
    void removeByGuidList(@Param("tenantId") Long tenantId, @Param("list") List<String> list, @Param("currentTime") LocalDateTime currentTime, @Param("deleteValue") Long deleteValue);

}
