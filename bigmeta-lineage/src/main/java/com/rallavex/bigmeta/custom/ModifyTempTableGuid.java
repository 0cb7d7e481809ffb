/*
 * Rewrites the guids of temp tables and their columns so that the fourth guid part becomes the
 * task id, then updates every reference in successful results. modify renames temp-typed table
 * tags and their columns in place and records each old-to-new guid in one map.
 * modifyRestEntityGuid then applies that map to SQL tags' output and input guids and to edge
 * endpoints. References are rewritten only after all renaming is done, because an edge in an
 * earlier result may point to a temp table defined in a later one.
 */
package com.rallavex.bigmeta.custom;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.convert.MessageLineageEntityConvert;
import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEdge;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.tag.ColumnTag;
import com.rallavex.bigmeta.convert.schema.tag.SqlTag;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @desc 临时表 guid 修改
 */
public class ModifyTempTableGuid {

    public static void modify(List<Result<List<EntityData<BaseEntity>>>> resultList, String taskId) {
        if (CollectionUtils.isEmpty(resultList)) {
            return;
        }

        // Holds both table and column guids; the rewrite is deterministic, so the same temp table
        // in two results maps to the same new guid.
        Map<String, String> modifiedGuidMap = new HashMap<>();
        for (Result<List<EntityData<BaseEntity>>> result : resultList) {
            if (!result.getIsSuccess()) {
                continue;
            }

            for (EntityData<BaseEntity> entity : result.getContent()) {
                if (!TagType.TABLE.getCode().equals(entity.getTypeCode())) {
                    continue;
                }

                TableTag tableTag = (TableTag) entity.getData();
                if (!TableType.TEMP_TABLE.name().equals(tableTag.getType())) {
                    continue;
                }

                // With task 42, database.ds.db.db.tmp becomes database.ds.db.42.tmp.
                String newTableGuid = modifyTempTableGuid(tableTag.getGuid(), taskId);
                modifiedGuidMap.put(tableTag.getGuid(), newTableGuid);
                tableTag.setGuid(newTableGuid);

                // 临时表列
                if (Objects.nonNull(tableTag.getColumns())) {
                    for (ColumnTag columnTag : tableTag.getColumns()) {
                        // With task 42, database.ds.db.db.tmp.c becomes database.ds.db.42.tmp.c.
                        String newColumnGuid = modifyTempColumnGuid(columnTag.getGuid(), taskId);
                        modifiedGuidMap.put(columnTag.getGuid(), newColumnGuid);
                        columnTag.setGuid(newColumnGuid);
                    }
                }
            }
        }

        // 修改边上相关 guid
        if (!modifiedGuidMap.isEmpty()) {
            // Skipped when no temp table was found, since no reference could need changing.
            modifyRestEntityGuid(resultList, modifiedGuidMap);
        }
    }

    private static void modifyRestEntityGuid(List<Result<List<EntityData<BaseEntity>>>> resultList,
                                             Map<String, String> modifiedGuidMap) {
        for (Result<List<EntityData<BaseEntity>>> result : resultList) {
            if (!result.getIsSuccess()) {
                continue;
            }

            for (EntityData<BaseEntity> entity : result.getContent()) {
                // Among tag entities only SQL tags hold references to other guids; table and
                // column tags were already renamed in place.
                if (MessageLineageEntityConvert.GRAPH_TAG_ER_TYPE.equals(entity.getErType())) {
                    if (TagType.SQL.getCode().equals(entity.getTypeCode())) {
                        SqlTag sqlTag = (SqlTag) entity.getData();
                        if (modifiedGuidMap.containsKey(sqlTag.getOutputTableGuid())) {
                            sqlTag.setOutputTableGuid(modifiedGuidMap.get(sqlTag.getOutputTableGuid()));
                        }

                        if (CollectionUtils.isNotEmpty(sqlTag.getInputTableGuids())) {
                            // Checks every recorded old guid, column guids included, against the
                            // input set; one occurrence is swapped for its new guid each time.
                            for (String guid : modifiedGuidMap.keySet()) {
                                if (sqlTag.getInputTableGuids().contains(guid)) {
                                    sqlTag.getInputTableGuids().remove(guid);
                                    sqlTag.getInputTableGuids().add(modifiedGuidMap.get(guid));
                                }
                            }
                        }
                    }

                    continue;
                }

                // Any entity that is not a tag is cast to an edge, and both of its ends are
                // remapped.
                BaseEdge baseEdge = (BaseEdge) entity.getData();
                if (modifiedGuidMap.containsKey(baseEdge.getSrcGuid())) {
                    baseEdge.setSrcGuid(modifiedGuidMap.get(baseEdge.getSrcGuid()));
                }

                if (modifiedGuidMap.containsKey(baseEdge.getDstGuid())) {
                    baseEdge.setDstGuid(modifiedGuidMap.get(baseEdge.getDstGuid()));
                }
            }
        }
    }

    private static String modifyTempTableGuid(String originalGuid, String taskId) {
        String[] guidPart = originalGuid.split("\\.");
        // The assert is active only with assertions enabled; part index 3 is replaced, and parts
        // past the fifth are discarded.
        assert guidPart.length == 5;
        return String.join(".", guidPart[0], guidPart[1], guidPart[2], taskId, guidPart[4]);
    }

    private static String modifyTempColumnGuid(String originalGuid, String taskId) {
        String[] guidPart = originalGuid.split("\\.");
        // Same rewrite for six-part column guids: index 3 becomes the task id and the table and
        // column names are kept.
        assert guidPart.length == 6;
        return String.join(".", guidPart[0], guidPart[1], guidPart[2], taskId, guidPart[4], guidPart[5]);
    }

}
