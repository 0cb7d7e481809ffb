package com.rallavex.bigmeta.dao.dataobj.classification;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分类 (classification) row, filed under a ClassificationDirectoryDO by directoryId.
 */
@Data
@TableName(value = "bigmeta_classification", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ClassificationDO extends BaseDO {
    /**
     * 分类编码
     */
    private String code;
    /**
     * 分类名称
     */
    private String name;
    /**
     * 描述
     */
    private String description;
    /**
     * 所属目录id
     */
    private Long directoryId;
}
