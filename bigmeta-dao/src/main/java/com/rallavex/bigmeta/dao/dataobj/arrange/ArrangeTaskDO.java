/*
 * Maps one row of the bigmeta_arrange_task table, recording a task run on a protected column: its
 * type, status, the column data version it queried, and its result, classification list and error
 * text, all kept as plain strings.
 */
package com.rallavex.bigmeta.dao.dataobj.arrange;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

/**
 * autoResultMap makes MyBatis-Plus build a result map for reads, and equality also compares the
 * inherited BaseDO fields.
 */
@TableName(value = "bigmeta_arrange_task", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class ArrangeTaskDO extends BaseDO implements Serializable {

    private static final long serialVersionUID = -3514270773461410928L;
    /**
     * 字段保护 guid
     */
    private String colGuid;
    /**
     * 任务类型（敏感识别、资产分类、标签同步、内容解读）
     */
    private String taskType;
    /**
     * 任务状态
     */
    private String taskStatus;
    /**
     * 当前版本column,作为查询版本
     */
    private Long colDataVersion;
    /**
     * 当前版本对应的识别出的敏感等级 {"codeId": "HIGH", "code": "高"}
     * 当前版本对应的识别出的分类分级 {"categoryId": "test_category_id", "categoryName": "test_category_name"} 同敏感识别
     */
    private String result;
    /**
     * classifyWay以json形式存储
     * 当前识别结果的classfylist
     */
    private String classifyWay;
    /**
     * 错误信息
     */
    private String errorMsg;
}
