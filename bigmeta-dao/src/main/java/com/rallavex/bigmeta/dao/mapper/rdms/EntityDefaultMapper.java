package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * EntityDefaultMapper。
 */
public interface EntityDefaultMapper extends BaseMapper<EntityDefaultDO> {

    /**
     * Batch insert that hands the rows to its statement as "list". Rows of different type codes
     * share bigmeta_entity_default. selectIgnoreDelete only finds a row when tenant_id, type_code
     * and guid_hash all match, and its guid argument is compared with guid_hash. It has no
     * is_deleted condition and no limit, so a duplicate makes MyBatis throw.
     */
    void insertList(@Param("list") List<EntityDefaultDO> list);

    /**
     * selectIgnoreDelete。
     *
     * @param tenantId 租户 ID
     * @param typeCode 类型代码
     * @param guid     guid
     * @return EntityDefaultDO
     */
    @ResultMap("mybatis-plus_EntityDefaultDO")
    @Select("select * from bigmeta_entity_default where tenant_id = #{tenantId} and type_code = #{typeCode} and guid_hash = #{guid}")
    EntityDefaultDO selectIgnoreDelete(@Param("tenantId") Long tenantId, @Param("typeCode") String typeCode, @Param("guid") String guid);

    /**
     * selectListIgnoreDeleteByIdList。
     *
     * @param list idList
     * @return List<EntityDefaultDO>
     */
    List<EntityDefaultDO> selectListIgnoreDeleteByIdList(@Param("list") List<Long> list);

    /**
     * removeByGuidList。
     *
     * @param tenantId    租户 ID
     * @param typeCode    类型代码
     * @param list        guid 列表
     * @param currentTime 当前时间
     * @param deleteValue 删除标识
     */
    void removeByGuidList(@Param("tenantId") Long tenantId, @Param("typeCode") String typeCode, @Param("list") List<String> list, @Param("currentTime") LocalDateTime currentTime, @Param("deleteValue") Long deleteValue);

    /**
     * physicsDeleteByIdList。
     *
     * @param list ID 列表
     */
    void physicsDeleteByIdList(@Param("list") List<Long> list);
}
