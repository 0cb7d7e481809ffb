/*
 * Copies comment text onto table and column tags in successful results, matching each tag's guid
 * against the guid of a CommentSchema. fill builds a guid-to-content map and walks every
 * successful result. It hands each table-typed entity to fillComment, which changes the TableTag
 * and its columns in place. A table's columns are examined only when the table itself has a
 * comment.
 */
package com.rallavex.bigmeta.custom;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.context.ParseContext;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.rallavex.bigmeta.convert.schema.tag.TableTag;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.ast.schema.CommentSchema;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * @desc 注释 补充表注释
 */
public class FillComment {

    public static void fill(List<Result<List<EntityData<BaseEntity>>>> resultEntityList, List<CommentSchema> commentSchemaList,
                                      ParseContext parseContext) {

        // 1. fill comment
        if (CollectionUtils.isEmpty(commentSchemaList) || CollectionUtils.isEmpty(resultEntityList)) {
            // With no comments or no results there is nothing to match, so nothing is changed.
            return;
        }

        // If two CommentSchema entries share a guid, the later one wins, because put overwrites
        // the earlier content.
        Map<String, String> entityGuidMapComment = new HashMap<>(16);
        for (CommentSchema commentSchema : commentSchemaList) {
            entityGuidMapComment.put(commentSchema.getGuid(), commentSchema.getContent());
        }

        for (Result<List<EntityData<BaseEntity>>> result : resultEntityList) {
            // Failed results are left untouched.
            if (!result.getIsSuccess()) {
                continue;
            }

            for (EntityData<BaseEntity> entityData : result.getContent()) {
                if (TagType.TABLE.getCode().equals(entityData.getTypeCode())) {
                    // The cast relies on the TABLE type code always carrying a TableTag.
                    fillComment((TableTag)entityData.getData(), entityGuidMapComment);
                }
            }
        }

    }

    private static void fillComment(TableTag tableTag, Map<String, String> entityGuidMapComment) {

        // A column with a matching guid keeps its old description when its table's guid has no
        // entry.
        if (!entityGuidMapComment.containsKey(tableTag.getGuid())) {
            return;
        }

        // A guid mapped to null content still passes containsKey, so the description is set to
        // null.
        tableTag.setDescription(entityGuidMapComment.get(tableTag.getGuid()));

        if (CollectionUtils.isNotEmpty(tableTag.getColumns())) {
            // Columns without an entry keep their existing description.
            tableTag.getColumns().stream().filter(x -> entityGuidMapComment.containsKey(x.getGuid()))
                    .forEach(x -> x.setDescription(entityGuidMapComment.get(x.getGuid())));
        }

    }

    private static String getTableGuid(MultiplePartName multiplePartName, ParseContext parseContext) {
        return String.join(".", "database", parseContext.getDatasourceName(), parseContext.getContextDb(),
                parseContext.getContextDb(), multiplePartName.toString());
    }

    private static String getColumnGuid(MultiplePartName multiplePartName, ParseContext parseContext) {
        return String.join(".", "database", parseContext.getDatasourceName(), parseContext.getContextDb(),
                parseContext.getContextDb(), multiplePartName.toString());
    }

}
