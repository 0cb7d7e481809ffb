package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * Database 实体 Mapper。
 */
public interface EntityDatabaseMapper extends BaseMapper<EntityDatabaseDO> {

    /**
     * Batch insert that hands the rows to its statement as "list". selectIgnoreDelete below
     * matches guid_hash with no is_deleted condition and no limit. If a tenant has two rows with
     * the same guid_hash, deleted ones included, MyBatis throws instead of returning one.
     */
    void insertList(@Param("list") List<EntityDatabaseDO> list);

    /**
     * selectIgnoreDelete。
     *
     * @param tenantId 租户 ID
     * @param guid     guid
     * @return EntityDatabaseDO
     */
    @ResultMap("mybatis-plus_EntityDatabaseDO")
    @Select("select * from bigmeta_entity_database where tenant_id = #{tenantId} and guid_hash = #{guid}")
    EntityDatabaseDO selectIgnoreDelete(@Param("tenantId") Long tenantId, @Param("guid") String guid);

    /**
     * selectListIgnoreDeleteByIdList。
     *
     * @param list idList
     * @return List<EntityDatabaseDO>
     */
    List<EntityDatabaseDO> selectListIgnoreDeleteByIdList(@Param("list") List<Long> list);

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
