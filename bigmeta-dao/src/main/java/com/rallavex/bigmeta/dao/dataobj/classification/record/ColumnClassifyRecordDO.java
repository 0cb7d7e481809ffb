/*
 * Maps one classification run over a column to bigmeta_column_classify_record. The three
 * JacksonTypeHandler fields are written as JSON text. Because autoResultMap is on, MyBatis-Plus
 * parses them back into their Java types when it reads a row.
 */
package com.rallavex.bigmeta.dao.dataobj.classification.record;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 字段分类识别记录: one classification run over one column. data, records and result are stored
 * as JSON.
 */
@Data
@TableName(value = "bigmeta_column_classify_record", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ColumnClassifyRecordDO extends BaseDO {
    /**
     * Ties the record to its column by guid, not by a numeric id.
     */
    private String columnGuid;
    /**
     * The sampled input and the schema version it was taken from, stored in a single JSON column.
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private RecordDataDO data;
    /**
     * 识别耗时(ms)
     */
    private Long cost;
    @TableField(typeHandler = JacksonTypeHandler.class)
    private List<ClassificationRecordDO> records;
    /**
     * Stored as JSON just like records; the record's cost sits in its own plain column.
     */
    @TableField(typeHandler = JacksonTypeHandler.class)
    private ClassificationResultDO result;
}
