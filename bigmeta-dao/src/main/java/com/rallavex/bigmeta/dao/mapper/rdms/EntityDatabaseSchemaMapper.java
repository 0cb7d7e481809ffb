package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseSchemaDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultMap;
import org.apache.ibatis.annotations.Select;

/**
 * DatabaseSchema 实体 Mapper。
 */
public interface EntityDatabaseSchemaMapper extends BaseMapper<EntityDatabaseSchemaDO> {

    /**
     * 批量插入。
     *
     * @param list 列表
     */
    void insertList(@Param("list") List<EntityDatabaseSchemaDO> list);

    /**
     * 通过guid获取实体信息。
     *
     * @param tenantId 租户ID
     * @param guid     guid
     * @return 实体信息
     */
    @ResultMap("mybatis-plus_EntityDatabaseSchemaDO")
    @Select("select * from bigmeta_entity_database_schema where tenant_id = #{tenantId} and guid_hash = #{guid}")
    EntityDatabaseSchemaDO selectIgnoreDelete(@Param("tenantId") Long tenantId, @Param("guid") String guid);

    /**
     * 通过id列表获取实体信息列表,包含已删除数据。
     *
     * @param list id列表
     * @return 实体信息列表
     */
    List<EntityDatabaseSchemaDO> selectListIgnoreDeleteByIdList(@Param("list") List<Long> list);

    /**
     * 通过guid列表删除数据。
     *
     * @param tenantId    租户id
     * @param list        guid列表
     * @param currentTime 当前时间
     * @param deleteValue 删除值
     */
    void removeByGuidList(@Param("tenantId") Long tenantId, @Param("list") List<String> list, @Param("currentTime") LocalDateTime currentTime, @Param("deleteValue") Long deleteValue);

}
