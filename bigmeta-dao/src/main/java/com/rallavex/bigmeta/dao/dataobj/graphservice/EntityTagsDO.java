/*
 * Maps one row of the bigmeta_entity_tags table for MyBatis-Plus, with Lombok generating
 * accessors, toString and equals/hashCode. Because callSuper is false, two instances with the same
 * fields here compare equal even when their BaseDO fields differ. Each row ties a guid to type,
 * classification, tier and source codes, parent and child guids, tagging details, correction notes
 * and a metadata version.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.time.LocalDateTime;

/**
 * @description: 图库标签模版
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName("bigmeta_entity_tags")
public class EntityTagsDO extends BaseDO {

    /**
     * A fixed serial version keeps serialized instances readable after recompiling, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * GUID
     */
    private String guid;

    /**
     * 类型
     */
    private String typeCode;

    /**
     * 分类标识
     */
    private String classificationCode;

    /**
     * 层级标识
     */
    private String tierCode;

    /**
     * 数据源GUID
     */
    private String sourceGuid;

    /**
     * 数据源类别
     */
    private Integer sourceTagType;

    /**
     * 父guid
     */
    private String parentGuid;

    /**
     * 子guid
     */
    private String childGuid;

    /**
     * 业务标签标记类型
     */
    private Integer tagType;

    /**
     * 标记时间
     */
    private LocalDateTime tagTime;

    /**
     * 是否纠正
     */
    private Boolean isRevised;

    /**
     * 纠错备注
     */
    private String reviseComment;

    /**
     * 元数据版本
     */
    private Long metaVersion;
}
