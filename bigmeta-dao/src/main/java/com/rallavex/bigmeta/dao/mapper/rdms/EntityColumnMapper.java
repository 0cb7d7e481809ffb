package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * 字段Mapper。
 */
public interface EntityColumnMapper extends BaseMapper<EntityColumnDO> {

    /**
     * Batch insert that hands the rows to its statement as "list". selectIgnoreDelete below
     * compares its guid argument with guid_hash, not guid, and has no is_deleted condition. It
     * sorts by id descending with limit 1, so if several rows match, the newest insert is
     * returned.
     */
    void insertList(@Param("list") List<EntityColumnDO> list);

    /**
     * selectIgnoreDelete。
     *
     * @param tenantId 租户 ID
     * @param guid     guid
     * @return EntityColumnDO
     */
    @ResultMap("mybatis-plus_EntityColumnDO")
    @Select("select * from bigmeta_entity_column where tenant_id = #{tenantId} and guid_hash = #{guid} order by id desc limit 1")
    EntityColumnDO selectIgnoreDelete(@Param("tenantId") Long tenantId, @Param("guid") String guid);

    /**
     * selectListIgnoreDeleteByIdList。
     *
     * @param list idList
     * @return List<EntityColumnDO>
     */
    List<EntityColumnDO> selectListIgnoreDeleteByIdList(@Param("list") List<Long> list);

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
