/*
 * Turns a SqlInTaskDTO describing a SQL step inside a task into one of two view objects, copying
 * the same nine fields into each. The two methods differ only in the output entities: SqlInTaskVO
 * keeps a single output entity, while EntitySqlInTaskVO keeps the whole output set.
 */
package com.rallavex.bigmeta.controller.web.entity.converter;

import com.rallavex.bigmeta.biz.manager.dto.SqlInTaskDTO;
import com.rallavex.bigmeta.common.util.SetUtil;
import com.rallavex.bigmeta.controller.web.entity.vo.EntitySqlInTaskVO;
import com.rallavex.bigmeta.controller.web.entity.vo.SqlInTaskVO;

public class EntitySqlInTaskConvert {
    /**
     * Copies fields one to one except the output set. The DTO must be non-null, since its getters
     * are called without a check.
     */
    public static SqlInTaskVO convert2SqlInTaskVO(SqlInTaskDTO sqlInTaskContentDTO) {
        SqlInTaskVO sqlInTaskVO = new SqlInTaskVO();
        sqlInTaskVO.setSqlType(sqlInTaskContentDTO.getSqlType());
        sqlInTaskVO.setGuid(sqlInTaskContentDTO.getGuid());
        // Reduces the output set to one value through SetUtil.getFirstValueFromSet, so any further
        // output entities are not carried over.
        sqlInTaskVO.setOutputEntity(SetUtil.getFirstValueFromSet(sqlInTaskContentDTO.getOutputEntities()));
        sqlInTaskVO.setSql(sqlInTaskContentDTO.getSql());
        sqlInTaskVO.setFirstRank(sqlInTaskContentDTO.getFirstRank());
        sqlInTaskVO.setInputEntitySet(sqlInTaskContentDTO.getInputEntities());
        sqlInTaskVO.setInputEntityType(sqlInTaskContentDTO.getInputEntityType());
        sqlInTaskVO.setSubRank(sqlInTaskContentDTO.getSubRank());
        sqlInTaskVO.setOutputEntityType(sqlInTaskContentDTO.getOutputEntityType());
        return sqlInTaskVO;
    }

    public static EntitySqlInTaskVO convert2EntitySqlInTaskVO(SqlInTaskDTO sqlInTaskContentDTO) {
        EntitySqlInTaskVO entitySqlInTaskVO = new EntitySqlInTaskVO();
        entitySqlInTaskVO.setSqlType(sqlInTaskContentDTO.getSqlType());
        entitySqlInTaskVO.setGuid(sqlInTaskContentDTO.getGuid());
        // Unlike convert2SqlInTaskVO, the full output set is kept here.
        entitySqlInTaskVO.setOutputEntities(sqlInTaskContentDTO.getOutputEntities());
        entitySqlInTaskVO.setSql(sqlInTaskContentDTO.getSql());
        entitySqlInTaskVO.setFirstRank(sqlInTaskContentDTO.getFirstRank());
        entitySqlInTaskVO.setInputEntities(sqlInTaskContentDTO.getInputEntities());
        entitySqlInTaskVO.setInputEntityType(sqlInTaskContentDTO.getInputEntityType());
        entitySqlInTaskVO.setSubRank(sqlInTaskContentDTO.getSubRank());
        entitySqlInTaskVO.setOutputEntityType(sqlInTaskContentDTO.getOutputEntityType());
        return entitySqlInTaskVO;
    }
}
