package com.rallavex.bigmeta.dao.dataobj.classification;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 分类目录 row: one node of the directory tree.
 */
@Data
@TableName(value = "bigmeta_classification_directory", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class ClassificationDirectoryDO extends BaseDO {
    /**
     * 目录名称
     */
    private String name;
    /**
     * 目录路径
     */
    private String path;
    /**
     * 父目录id
     */
    private Long parentId;
    /**
     * 层级
     */
    private Integer level;
    /**
     * 是否有子目录
     */
    private Boolean hasChildren;
}
