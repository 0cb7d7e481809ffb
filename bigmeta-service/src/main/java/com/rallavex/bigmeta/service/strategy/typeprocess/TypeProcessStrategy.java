/*
 * Declares the operations that TypeProcessContainer forwards to the implementation chosen for a
 * type code. These include setup and consistency checks, lookups of relation and graph vertex
 * data, conversion between EntityDataModel, BaseVertexModel and data objects, merging, versioning
 * and batch saving. The container picks the implementation by a TypeCodeRouterEnum that is passed
 * in, resolved from a string type code, or taken from a model's type code. An unregistered type
 * code fails in the container before any method here runs.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.Strategy;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One implementation per type code. TypeProcessContainer registers each implementation under
 * getCondition(), and a later implementation with the same condition replaces an earlier one.
 */
public interface TypeProcessStrategy extends Strategy<TypeCodeRouterEnum> {
    /**
     * The container picks this strategy by resolving typeCode and then passes the same string in,
     * so typeCode always maps to this strategy's condition.
     */
    void initGuidHash(Long tenantId, String typeCode, Long idStart, Long endId);

    void checkTypeCodeDataConsistency(MetaTypeDO metaTypeDO);

    /**
     * Unlike batchSave, operateDmlEnum arrives here as a String, and the container routes by its
     * enum argument rather than by metaTypeDO's type code.
     */
    void doCheckAndSave(Long tenantId, List<Long> idList, String operateDmlEnum, MetaTypeDO metaTypeDO);

    /**
     * TypeProcessContainer has no dispatcher for this method, nor for batchVertexGraphDelete or
     * batchDelete, so callers must hold the strategy itself.
     */
    List<? extends BaseRelationVertexDO> selectListIgnoreDeleteByIdList(List<Long> idList);

    <T extends BaseRelationVertexDO> T queryBaseRelationDO(Long tenantId, String typeCode, String guid);

    List<? extends BaseRelationVertexDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet);
    List<? extends BaseVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList);
    <T extends BaseVertexDO> T queryBaseVertexDO(Long tenantId, String typeCode, String guid);

    /**
     * Nothing in the container checks that typeCode matches this strategy's condition; it is only
     * passed through.
     */
    ObjectNode buildVersionContent(String typeCode, Set<String> versionFieldSet, BaseRelationVertexDO baseRelationVertexDO, MetaSavingContext metaSavingContext);

    void batchSave(String typeCode, OperateDmlEnum operateDmlEnum, List<BaseRelationVertexDO> baseRelationVertexDOList,
                   MetaSavingContext metaSavingContext);

    void batchVertexGraphSave(String typeCode, Map<OperateDmlEnum, List<BaseVertexDO>> operateMap, MetaSavingContext metaSavingContext);

    void assignVersionContentToDO(BaseRelationVertexDO baseRelationVertexDO, Long version, String content);

    BaseVertexModel convertToVertexModel(EntityDataModel dataModel, Long tenantId, String belongGuid, MetaSavingContext metaSavingContext);

    /**
     * The container chooses this strategy from baseVertexModel.getTypeCode().
     */
    void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext);

    /**
     * Deletes graph vertices by guid list; like batchDelete, it is reached only through a direct
     * strategy reference.
     */
    void batchVertexGraphDelete(String typeCode, List<String> guidList);

    void batchDelete(List<? extends BaseRelationVertexDO> baseRelationVertexDOList);

    void mergeVertexData(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext);

    /**
     * The whole list reaches this single strategy, whatever type code each model carries.
     */
    void mergeBatchVertexData(List<BaseVertexModel> baseVertexModelList, BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext);

    /**
     * baseVertexModel's own type code plays no part in choosing this implementation.
     */
    BaseRelationVertexDO convertModelToDO(BaseVertexModel baseVertexModel, MetaTypeDTO metaTypeDTO);

    /**
     * 获取数据中消息的顺序时间。
     */
    LocalDateTime getMessageOrderTime(BaseRelationVertexDO baseRelationVertexDO);

    void processRemoveVertexList(String guid, String belongGuid, MetaSavingContext metaSavingContext);

}
