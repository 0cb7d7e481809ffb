/*
 * Declares a MyBatis-Plus service over RelationGraphCheckDO rows. It records affected ids per DML
 * operation, runs a relation graph check, and compares consistency for a tenant's type codes.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.RelationGraphCheckDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface RelationGraphCheckService extends IService<RelationGraphCheckDO> {

    /**
     * Records affected ids for one tenant, meta type and DML operation.
     */
    void saveEffectIds(
            Long eventTenantId, MetaTypeModel metaTypeModel, OperateDmlEnum operateDml,
            List<Long> ids);

    /**
     * Takes no arguments.
     */
    void checkRelationGraph();

    /**
     * Narrows the comparison to one tenant and a list of type codes.
     */
    void compareConsistency(Long tenantId, List<String> typeCodeList);
}
