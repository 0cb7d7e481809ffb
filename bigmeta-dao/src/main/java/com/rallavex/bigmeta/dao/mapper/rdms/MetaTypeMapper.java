/*
 * Exposes MyBatis-Plus CRUD for the metatype table, plus one hand-written lookup of a single row
 * by tenant and type code.
 */
package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * MetaTypeMapper。
 */
public interface MetaTypeMapper extends BaseMapper<MetaTypeDO> {


    /**
     * Returns null when no row matches; since the return type is a single object, MyBatis throws
     * if more than one row matches.
     */
    @Select("select * from bigmeta_lake_metatype where tenant_id = #{tenantId} and type_code = #{typeCode}")
    MetaTypeDO selectByCode(@Param("tenantId") Long tenantId, @Param("typeCode") String typeCode);

}
