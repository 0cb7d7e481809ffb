/*
 * When one statement creates a table and a later statement drops a table with the same guid, the
 * created table, its columns and all references to them are renamed to a timestamped guid and
 * flagged as dropped. The drop results are then removed from the list. modify scans each result
 * for a create or drop SQL tag and records the index of each create by output table guid. On a
 * matching drop it calls changeTemporaryTableName with the create and drop indexes. Removal waits
 * until the scan ends, so the stored indexes stay valid.
 */
package com.rallavex.bigmeta.custom;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.convert.MessageLineageEntityConvert;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.tag.ColumnTag;
import com.rallavex.bigmeta.convert.schema.tag.SqlTag;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;
import com.rallavex.bigmeta.parse.enums.SqlType;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @desc 处理 create drop 同名表
 * create 生成的表 guid 做保存，如果遇到 drop, 将 create 生成的表实体进行修改，加入时间戳来避免重复
 */
public class ModifyDroppedEntityGuid {

    /**
     * Joined to the first guid part together with the timestamp, which keeps the guid at five
     * dot-separated parts.
     */
    private static final String DROPPED_MARKER = "@";

    public static void modify(List<Result<List<EntityData<BaseEntity>>>> resultList) {
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }

        // A single failed result stops the whole pass before anything is renamed or removed.
        for (Result<List<EntityData<BaseEntity>>> res : resultList) {
            if (!res.getIsSuccess()) {
                return;
            }
        }

        List<Result<List<EntityData<BaseEntity>>>> droppedResultList = Lists.newArrayList();
        Map<String, Integer> createTableGuidMapIndex = new HashMap<>(8);
        for (int i = 0; i < resultList.size(); i++) {
            // Each result's scan stops at its first create or drop SQL tag; other SQL types and
            // non-SQL entities are passed over.
            for (EntityData<BaseEntity> entityData : resultList.get(i).getContent()) {
                if (!TagType.SQL.getCode().equals(entityData.getTypeCode())) {
                    continue;
                }

                SqlTag sqlTag = (SqlTag) entityData.getData();
                if (SqlType.CREATE_TABLE.name().equals(sqlTag.getSqlType())
                        || SqlType.CREATE_TABLE_AS_SELECT.name().equals(sqlTag.getSqlType())) {
                    // A second create of the same guid before any drop overwrites the index, so
                    // only the latest create is renamed.
                    createTableGuidMapIndex.put(sqlTag.getOutputTableGuid(), i);
                    break;
                }

                if (SqlType.DROP.name().equals(sqlTag.getSqlType())) {
                    String droppedTableGuid = sqlTag.getOutputTableGuid();
                    if (createTableGuidMapIndex.containsKey(droppedTableGuid)) {
                        changeTemporaryTableName(resultList, droppedTableGuid,
                                createTableGuidMapIndex.get(droppedTableGuid), i, System.currentTimeMillis() + i);
                        // Forgetting the create lets a later create and drop of the same name form
                        // a new, separately stamped pair.
                        createTableGuidMapIndex.remove(droppedTableGuid);
                        droppedResultList.add(resultList.get(i));
                    }
                    break;
                }
            }
        }

        // 修改后的 drop 语句不序列化发送
        for (Result<List<EntityData<BaseEntity>>> droppedRes : droppedResultList) {
            // Done after the loop because removing during the scan would shift the indexes held in
            // createTableGuidMapIndex.
            resultList.remove(droppedRes);
        }
    }

    private static void changeTemporaryTableName(List<Result<List<EntityData<BaseEntity>>>> resultList, String droppedTableGuid, int start, int end, Long droppedTimeStamp) {
        // Nothing is renamed unless the create comes before the drop.
        if (start >= end) {
            return;
        }

        // Maps each original column guid to its renamed guid, so later passes can redirect column
        // references.
        Map<String, String> droppedColumnGuidMap = new HashMap<>(16);
        List<EntityData<BaseEntity>> createContent = resultList.get(start).getContent();
        for (EntityData<BaseEntity> entityData : createContent) {
            // Every TABLE entity in the create result gets the timestamped form of
            // droppedTableGuid.
            if (TagType.TABLE.getCode().equals(entityData.getTypeCode())) {
                TableTag tableTag = (TableTag) entityData.getData();
                String modifiedTableGuid = modifyDroppedTableGuid(droppedTableGuid, droppedTimeStamp);
                tableTag.setGuid(modifiedTableGuid);
                tableTag.setIsDropped(true);
                for (ColumnTag columnTag : tableTag.getColumns()) {
                    String originalColumnGuid = columnTag.getGuid();
                    String modifiedColumnGuid = modifyDroppedColumnGuid(modifiedTableGuid, originalColumnGuid);
                    columnTag.setGuid(modifiedColumnGuid);
                    columnTag.setIsDropped(true);
                    droppedColumnGuidMap.put(originalColumnGuid, modifiedColumnGuid);
                }
            }
        }

        // A second pass runs after droppedColumnGuidMap is complete, so SQL tags and edges in the
        // create result can resolve renamed columns.
        for (EntityData<BaseEntity> entityData : createContent) {
            if (!TagType.TABLE.getCode().equals(entityData.getTypeCode())) {
                changeBaseEntityGuid(entityData, droppedTableGuid, droppedColumnGuidMap, droppedTimeStamp);
            }
        }

        // Covers only results strictly between create and drop; the drop result itself is removed
        // by modify.
        for (int i = start + 1; i < end; i++) {
            List<EntityData<BaseEntity>> content = resultList.get(i).getContent();
            for (EntityData<BaseEntity> entityData : content) {
                changeBaseEntityGuid(entityData, droppedTableGuid, droppedColumnGuidMap, droppedTimeStamp);
            }
        }
    }

    private static void changeBaseEntityGuid(EntityData<BaseEntity> entityData, String droppedTableGuid, Map<String, String> droppedColumnGuidMap, Long droppedTimeStamp) {
        // Tag entities are handled here and all others are treated as edges; table guid matches
        // take precedence over column matches.
        if (MessageLineageEntityConvert.GRAPH_TAG_ER_TYPE.equals(entityData.getErType())) {
            BaseTag baseTag = (BaseTag) entityData.getData();
            if (baseTag instanceof SqlTag) {
                SqlTag sqlTag = (SqlTag) entityData.getData();
                if (droppedTableGuid.equals(sqlTag.getOutputTableGuid())) {
                    sqlTag.setOutputTableGuid(modifyDroppedTableGuid(sqlTag.getOutputTableGuid(), droppedTimeStamp));
                }
                if (CollectionUtils.isNotEmpty(sqlTag.getInputTableGuids()) && sqlTag.getInputTableGuids().contains(droppedTableGuid)) {
                    // The input guid is replaced by removing one occurrence and adding the stamped
                    // guid.
                    sqlTag.getInputTableGuids().remove(droppedTableGuid);
                    sqlTag.getInputTableGuids().add(modifyDroppedTableGuid(droppedTableGuid, droppedTimeStamp));
                }
            }

            if (droppedTableGuid.equals(baseTag.getGuid())) {
                baseTag.setGuid(modifyDroppedTableGuid(baseTag.getGuid(), droppedTimeStamp));
            } else if (droppedColumnGuidMap.containsKey(baseTag.getGuid())) {
                baseTag.setGuid(droppedColumnGuidMap.get(baseTag.getGuid()));
            }
        } else {
            BaseEdge baseEdge = (BaseEdge) entityData.getData();
            // Source and destination are checked independently, so an edge between two renamed
            // entities gets both ends updated.
            if (droppedTableGuid.equals(baseEdge.getSrcGuid())) {
                baseEdge.setSrcGuid(modifyDroppedTableGuid(baseEdge.getSrcGuid(), droppedTimeStamp));
            } else if (droppedColumnGuidMap.containsKey(baseEdge.getSrcGuid())) {
                baseEdge.setSrcGuid(droppedColumnGuidMap.get(baseEdge.getSrcGuid()));
            }

            if (droppedTableGuid.equals(baseEdge.getDstGuid())) {
                baseEdge.setDstGuid(modifyDroppedTableGuid(baseEdge.getDstGuid(), droppedTimeStamp));
            } else if (droppedColumnGuidMap.containsKey(baseEdge.getDstGuid())) {
                baseEdge.setDstGuid(droppedColumnGuidMap.get(baseEdge.getDstGuid()));
            }
        }
    }


    private static String modifyDroppedTableGuid(String tableGuid, Long droppedTimeStamp) {
        String[] tableGuidPart = tableGuid.split("\\.");
        // The assert runs only when assertions are enabled; otherwise a guid with fewer parts
        // fails with an index error, and parts beyond five are dropped.
        assert tableGuidPart.length == 5;
        return tableGuidPart[0] + DROPPED_MARKER + droppedTimeStamp + "." + tableGuidPart[1] + "." + tableGuidPart[2] + "." +
                tableGuidPart[3] + "." + tableGuidPart[4];
    }

    private static String modifyDroppedColumnGuid(String droppedTableGuid, String columnGuid) {
        String[] split = columnGuid.split("\\.");
        // Only the last segment of the original column guid is kept and appended to the renamed
        // table guid.
        return droppedTableGuid + "." + split[split.length - 1];
    }
}
