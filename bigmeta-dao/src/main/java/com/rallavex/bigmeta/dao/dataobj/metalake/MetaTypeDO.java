package com.rallavex.bigmeta.dao.dataobj.metalake;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.handler.MetaTypeAttributeListTypeHandler;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.List;

/**
 * 用于定义数据湖元数据中对DO中字段的描述;
 * 定义一个元数据的类型编码，属性，备注等信息;
 */
@lombok.Data
@lombok.experimental.Accessors(chain = true)
@lombok.NoArgsConstructor
@lombok.AllArgsConstructor
@lombok.EqualsAndHashCode(callSuper = true)
@lombok.ToString
@lombok.Builder
@TableName(value = "bigmeta_lake_metatype", autoResultMap = true)
public class MetaTypeDO extends BaseDO {

    /**
     * ER类型
     */
    private Integer erType;

    /**
     *
     * 元数据字段编码
     * 元数据类型的唯一键
     */
    private String typeCode;

    /**
     * 元数据字段描述
     * */
    private String comments;

    /**
     * 父元数据类型code
     */
    private String parentTypeCode;

    /**
     * 元数据类型的属性字段描述
     **/
    @TableField(typeHandler = MetaTypeAttributeListTypeHandler.class)
    private List<MetaTypeAttributeDO> attributes;

    /**
     * 版本号
     */
    private Long version;

    /**
     * 类型名称
     * */
    private String  typeName;

    /**
     * 关系元数据的源类型
     * */
    private String  srcTypeCode;

    /**
     * 关系元数据的目标类型
     * */
    private String  dstTypeCode;

    /**
     * 标识是否可以在用户态修改
     */
    private Boolean editable;
}
