/*
 * Common base entity for relational tables: auto-increment id, tenant id, soft-delete flag, and
 * create, update and delete timestamps and operators, with MyBatis-Plus annotations marking which
 * fields are filled automatically.
 */
package com.rallavex.bigmeta.dao.dataobj;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

@Data
public class BaseDO implements Serializable {
    /**
     * 逻辑删除
     */
    @TableField(fill = FieldFill.INSERT)
    @TableLogic(value = "false", delval = "true")
    private Boolean isDeleted;

    /**
     * id，主键
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 删除时间戳
     */
    private LocalDateTime gmtDelete;

    /**
     * 更新时间戳
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime gmtUpdate;

    /**
     * 创建时间戳
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime gmtCreate;

    /**
     * 删除操作者
     */
    private String deleteOperator;

    /**
     * 更新操作者
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updateOperator;

    /**
     * 创建操作者
     */
    @TableField(fill = FieldFill.INSERT)
    private String createOperator;


    /**
     * 租户id
     */
    private Long  tenantId;

}
