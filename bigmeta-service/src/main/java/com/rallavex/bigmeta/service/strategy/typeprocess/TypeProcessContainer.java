/*
 * Routes metadata-processing calls to a per-type strategy picked by a TypeCodeRouterEnum key.
 * Spring hands every TypeProcessStrategy bean to the constructor, which fills a static map keyed
 * by each strategy's getCondition(). Each static method finds the strategy for a given enum, or
 * for the enum resolved from a type code string with TypeCodeRouterEnum.getEnumByName, and passes
 * its arguments on unchanged. When no strategy is registered for the key, the method throws
 * BigMetaException with PARAMS_CHECK_ERROR_1. The map is static and starts empty, so any call made
 * before the container bean is built finds no strategy and throws.
 */
package com.rallavex.bigmeta.service.strategy.typeprocess;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseVertexDO;
import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeDO;
import com.rallavex.bigmeta.graphservice.enums.OperateDmlEnum;
import com.rallavex.bigmeta.graphservice.model.BaseVertexModel;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.dto.MetaTypeDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.rallavex.bigmeta.service.strategy.TypeCodeRouterEnum;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.rallavex.bigmeta.common.exception.SystemErrorCode.PARAMS_CHECK_ERROR_1;
import static java.util.Objects.nonNull;

@Component
public class TypeProcessContainer {
    /**
     * Shared by all instances and all static callers, with at most one strategy per enum key.
     * ConcurrentHashMap rejects null keys, so a null enum makes get throw NullPointerException
     * before the nonNull check can raise BigMetaException.
     */
    private static final Map<TypeCodeRouterEnum, TypeProcessStrategy> STRATEGY_MAP_CONTAINER = new ConcurrentHashMap<>();

    /**
     * Spring passes the beans keyed by bean name. Those names are ignored: only the strategy's own
     * getCondition() decides which enum it serves.
     */
    @Autowired
    public TypeProcessContainer(Map<String, TypeProcessStrategy> strategyMap) {
        // The map is static and outlives any one instance, so it is cleared first. A second
        // container built later then holds only the strategies injected into it, not entries left
        // over from an earlier build.
        STRATEGY_MAP_CONTAINER.clear();
        strategyMap.forEach((k, v) -> {
            // The earlier value returned by put is not used. If two beans report the same
            // condition, the one visited last in the injected map's iteration order replaces the
            // other. A null condition makes put throw NullPointerException.
            TypeProcessStrategy strategy = STRATEGY_MAP_CONTAINER.put(v.getCondition(), v);
        });
    }

    /**
     * Resolves the enum from the type code string, then forwards the tenant and the id range to
     * the strategy. The meaning of the bounds is set by the strategy.
     */
    public static void initGuidHash(Long tenantId, String typeCode, Long idStart, Long endId) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(TypeCodeRouterEnum.getEnumByName(typeCode));
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.initGuidHash(tenantId, typeCode, idStart, endId);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * The type code is read from metaTypeDO, so metaTypeDO itself must be non-null.
     */
    public static void checkTypeCodeDataConsistency(MetaTypeDO metaTypeDO) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(TypeCodeRouterEnum.getEnumByName(metaTypeDO.getTypeCode()));
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.checkTypeCodeDataConsistency(metaTypeDO);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Unlike batchSave, the caller already holds the enum, and the operation is passed as a plain
     * String rather than an OperateDmlEnum.
     */
    public static void doCheckAndSave(TypeCodeRouterEnum typeCodeEnum, Long tenantId, List<Long> idList, String operateDmlEnum, MetaTypeDO metaTypeDO) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.doCheckAndSave(tenantId, idList, operateDmlEnum, metaTypeDO);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Returns the strategy's ObjectNode as is. Both the enum and the raw type code are taken, and
     * only the type code is forwarded.
     */
    public static ObjectNode buildVersionContent(TypeCodeRouterEnum typeCodeEnum, String typeCode, Set<String> versionFieldSet, BaseRelationVertexDO baseRelationVertexDO, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.buildVersionContent(typeCode, versionFieldSet, baseRelationVertexDO, metaSavingContext);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * The enum is derived from typeCode here, and the same string is also forwarded. A caller
     * therefore cannot pass an enum and a code that disagree.
     */
    public static void batchSave(String typeCode, OperateDmlEnum operateDmlEnum, List<BaseRelationVertexDO> baseRelationVertexDOList,
                                 MetaSavingContext metaSavingContext) {
        TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);

        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.batchSave(typeCode, operateDmlEnum, baseRelationVertexDOList, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * operateMap groups the vertices by DML operation. The whole map goes to a single strategy
     * call, so every entry is handled by the same type's strategy.
     */
    public static void batchVertexGraphSave(TypeCodeRouterEnum typeCodeEnum, String typeCode, Map<OperateDmlEnum, List<BaseVertexDO>> operateMap, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.batchVertexGraphSave(typeCode, operateMap, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");


    }

    /**
     * Forwards the version number and content string for the strategy to write onto the given DO.
     * Nothing is returned, so the DO is changed in place.
     */
    public static void assignVersionContentToDO(TypeCodeRouterEnum typeCodeEnum, BaseRelationVertexDO baseRelationVertexDO, Long version, String content) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.assignVersionContentToDO(baseRelationVertexDO, version, content);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Builds a graph vertex model from the entity data for the given tenant and owning guid. The
     * result comes only from the strategy.
     */
    public static BaseVertexModel convertToVertexModel(TypeCodeRouterEnum typeCodeEnum, EntityDataModel dataModel, Long tenantId, String belongGuid, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.convertToVertexModel(dataModel, tenantId, belongGuid, metaSavingContext);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * The strategy is chosen by the model's own type code, so the model must be non-null and carry
     * a code that resolves to a registered enum.
     */
    public static void belongLineageEdge(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(TypeCodeRouterEnum.getEnumByName(baseVertexModel.getTypeCode()));
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.belongLineageEdge(baseVertexModel, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Converts a vertex model into its relational DO, using metaTypeDTO as the type metadata. The
     * strategy for typeCodeEnum decides which DO subclass is returned.
     */
    public static BaseRelationVertexDO convertModelToDO(TypeCodeRouterEnum typeCodeEnum, BaseVertexModel baseVertexModel, MetaTypeDTO metaTypeDTO) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.convertModelToDO(baseVertexModel, metaTypeDTO);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * T is inferred from the caller's target type and is filled with whatever the strategy returns
     * for that tenant, type code and guid.
     */
    public static <T extends BaseRelationVertexDO> T queryOldBaseRelationDO(Long tenantId, String typeCode, String guid) {
        final TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.queryBaseRelationDO(tenantId, typeCode, guid);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Looks up several records at once by guid set. The list's element type is bounded by
     * BaseRelationVertexDO and is fixed by the strategy.
     */
    public static List<? extends BaseRelationVertexDO> queryBaseRelationDOList(Long tenantId, String typeCode, Set<String> guidSet) {
        final TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.queryBaseRelationDOList(tenantId, typeCode, guidSet);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * No tenant id is passed, unlike the relational queries. The guids are handed over as a Set
     * despite the parameter name.
     */
    public static List<? extends BaseVertexDO> queryGraphVertexList(String typeCode, Set<String> guidList) {
        final TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.queryGraphVertexList(typeCode, guidList);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * The graph-vertex counterpart of queryOldBaseRelationDO: it resolves the same way and returns
     * a generic T inferred at the call site.
     */
    public static <T extends BaseVertexDO> T queryBaseVertexDO(Long tenantId, String typeCode, String guid) {
        final TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(typeCode);
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.queryBaseVertexDO(tenantId, typeCode, guid);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * Routes on the model's type code. The merge result can only reach the caller through changes
     * to the model or the saving context, since nothing is returned.
     */
    public static void mergeVertexData(BaseVertexModel baseVertexModel, MetaSavingContext metaSavingContext) {
        final TypeCodeRouterEnum typeCodeEnum = TypeCodeRouterEnum.getEnumByName(baseVertexModel.getTypeCode());
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.mergeVertexData(baseVertexModel, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * The whole batch goes to the strategy for typeCodeEnum, so every model in the list is assumed
     * to be of that type. belongBaseVertexModel is passed alongside as the shared owner.
     */
    public static void mergeBatchVertexData(TypeCodeRouterEnum typeCodeEnum, List<BaseVertexModel> baseVertexModelList, BaseVertexModel belongBaseVertexModel, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.mergeBatchVertexData(baseVertexModelList, belongBaseVertexModel, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }

    /**
     * 获取数据中消息的顺序时间。
     */
    public static LocalDateTime getMessageOrderTime(TypeCodeRouterEnum typeCodeEnum, BaseRelationVertexDO baseRelationVertexDO) {
        // The enum is supplied by the caller rather than read from the DO, so it must match the
        // DO's actual type for the right strategy to be used.
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            return typeProcessStrategy.getMessageOrderTime(baseRelationVertexDO);
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");

    }

    /**
     * Passes the guid, its owning guid and the saving context to the strategy, which decides what
     * removal means for that type.
     */
    public static void processRemoveVertexList(TypeCodeRouterEnum typeCodeEnum, String guid, String belongGuid, MetaSavingContext metaSavingContext) {
        final TypeProcessStrategy typeProcessStrategy = STRATEGY_MAP_CONTAINER.get(typeCodeEnum);
        if (nonNull(typeProcessStrategy)) {
            typeProcessStrategy.processRemoveVertexList(guid, belongGuid, metaSavingContext);
            return;
        }
        throw new BigMetaException(PARAMS_CHECK_ERROR_1, "typeCodeEnum is illegal");
    }
}
