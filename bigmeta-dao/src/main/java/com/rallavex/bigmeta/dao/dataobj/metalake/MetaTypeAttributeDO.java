package com.rallavex.bigmeta.dao.dataobj.metalake;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * 用于定义数据湖元数据中对DO中字段的描述;
 * 用于描述DO代码里某个实体的某个属性;
 * 解耦对代码中实体的每个属性的定义以及给定的实际值
 */
@lombok.Data
@lombok.experimental.Accessors(chain = true)
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor(access = lombok.AccessLevel.PACKAGE)
@lombok.ToString
@lombok.Builder
public class MetaTypeAttributeDO implements Serializable, Comparable<MetaTypeAttributeDO>  {

    /**
     * 字段标识
     */
    private String code;
    
    /**
     * 字段名称
     */
    private String name;
    
    /**
     * 字段描述
     */
    private String desc;
    
    /**
     * 字段在列表中展示时的排序号
     */
    private Integer position;
    
    /**
     * 字段数据类型
     */
    private String dataType;
    
    /**
     * 字段长度
     */
    private Integer length;
    
    /**
     * 字段精度
     */
    private Integer precision;
    
    /**
     * 字段小数位数
     */
    private Integer scale;

    /**
     * 是否影响版本的字段
     */
    private Boolean isAffectVersion;
    
    /**
     * 是否为主键
     */
    private Boolean isPrimaryKey;
    
    /**
     * 是否需要索引
     */
    private Boolean isIndex;

    /**
     * 来源
     */
    private Integer source;

    /**
     * 配置生效状态
     */
    private Integer configStatus;

    /**
     * 类型编码
     */
    private String typeCode;

    /**
     * 扩展属性信息
     */
    private Map<String, String> externalMap;

    /**
     * 标识是否可以在用户态修改
     */
    private Boolean editable;

    /**
     * 标识元数据属性的存储方式
     */
    private String storage;

    /**
     * 按position排序，position为空的排在前面
     */
    @Override
    public int compareTo(MetaTypeAttributeDO o) {
        int smallThan = -1;
        int bigThan = 1;
        // Two attributes that both lack a position compare as equal.
        if (o != null && o.getPosition() == null && this.getPosition() == null) {
            return 0;
        }
        // This attribute's own position matters only when the other attribute has one; a null
        // argument or a null position on it gives 1.
        if (o != null && o.getPosition() != null) {
            // Having no position, this sorts before any positioned attribute; for example, null
            // against 3 gives -1.
            if (this.getPosition() == null) {
                return smallThan;
            }

            // When both positions are set, plain Integer order applies, so 2 against 5 is
            // negative.
            return this.getPosition().compareTo(o.getPosition());
        }

        // Reached when the other attribute has no position but this one has, or is null.
        return bigThan;
    }

    /**
     * 仅按code判断是否相等
     */
    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) {
            return true;
        }

        // A null argument or a non-attribute object yields false.
        if (anObject instanceof MetaTypeAttributeDO) {
            MetaTypeAttributeDO attr = (MetaTypeAttributeDO) anObject;
            // Two attributes whose codes are both null count as equal.
            if (Objects.equals(this.getCode(), attr.getCode())){
                return Boolean.TRUE;
            }
        }

        return Boolean.FALSE;
    }

    @Override
    public int hashCode() {
        // Hashes only code to stay consistent with equals.
        return Objects.hash(this.code);
    }
}
