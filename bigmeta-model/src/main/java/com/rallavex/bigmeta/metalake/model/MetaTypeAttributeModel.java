package com.rallavex.bigmeta.metalake.model;

import com.rallavex.bigmeta.metalake.enums.StorageEnum;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import lombok.experimental.SuperBuilder;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * Lombok keeps the equals and hashCode written below instead of generating them, so identity rests
 * on code alone.
 */
@Data
@Accessors(chain = true)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class MetaTypeAttributeModel implements Serializable, Comparable<MetaTypeAttributeModel> {

    /**
     * 类型属性英文名称
     */
    private String                  code;

    /**
     * 类型属性中文名称
     */
    private String                  name;

    /**
     * 属性描述
     */
    private String                  desc;

    /**
     * 属性顺序
     */
    private Integer                 position;

    /**
     * 数据类型
     */
    private String                  dataType;

    /**
     * 字符串长度，数字精度
     */
    private Integer                 length;

    /**
     * 数字精度
     */
    private Integer                 precision;

    /**
     * 数字位数
     */
    private Integer                 scale;

    /**
     * 该属性是否影响实体版本
     */
    private Boolean                 isAffectVersion;

    /**
     * 是否主键
     */
    private Boolean                 isPrimaryKey;

    /**
     * 是否需要创建底层数据库的索引
     */
    private Boolean                 isIndex;

    /**
     * 属性值来源
     */
    private Integer                 source;

    /**
     * 配置状态
     */
    private String                  configStatus;

    /**
     * 类型编码
     */
    private String                  typeCode;

    /**
     * extend
     */
    private Map<String, String>     externalMap;

    /**
     * 该属性是否可编辑
     */
    private Boolean                 editable;

    /**
     * 该属性采集方式
     */
    private StorageEnum             storage;

    /**
     * Orders by position; a missing position on this side sorts first,
     * a missing other or other position sorts this one after it.
     */
    @Override
    public int compareTo(MetaTypeAttributeModel o) {
        final int smallThan = -1;
        final int bigThan = 1;
        // Two attributes that both lack a position compare as equal.
        if (o != null && o.getPosition() == null && this.getPosition() == null) {
            return 0;
        }
        if (o == null || o.getPosition() == null) {
            return bigThan;
        }
        if (this.getPosition() == null) {
            return smallThan;
        }
        // Ordering uses position while equality uses code, so a sorted set or map keeps only one
        // attribute per position.
        return this.getPosition().compareTo(o.getPosition());
    }

    /**
     * Two attributes are equal when their codes are equal.
     */
    @Override
    public boolean equals(final Object anObject) {
        if (this == anObject) {
            return Boolean.TRUE;
        }
        if (anObject instanceof MetaTypeAttributeModel) {
            final MetaTypeAttributeModel attr = (MetaTypeAttributeModel) anObject;
            // Two attributes with null codes also count as equal.
            if (Objects.equals(this.getCode(), attr.getCode())) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        // Hashes only code to stay consistent with equals, so a HashSet keeps one attribute per
        // code.
        return Objects.hash(code);
    }
}
