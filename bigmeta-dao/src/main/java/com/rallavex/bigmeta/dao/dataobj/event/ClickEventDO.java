/*
 * Row object for the bigmeta_click_event table, mapped by MyBatis-Plus, with Lombok supplying
 * accessors, a builder and both constructors. The id is assigned by the database's auto-increment.
 * extData is stored as JSON through the Fastjson type handler, and autoResultMap = true is what
 * makes that handler apply when rows are read back. gmtCreate is marked for automatic fill on
 * insert only, and gmtUpdate on both insert and update.
 */
package com.rallavex.bigmeta.dao.dataobj.event;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.extension.handlers.FastjsonTypeHandler;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * 点击事件表
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@TableName(value = "bigmeta_click_event", autoResultMap = true)
public class ClickEventDO implements Serializable {


    /**
     * Fixed so serialized instances stay readable after recompiling; changing it makes earlier
     * serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = -6482314552763179507L;

    /**
     * id
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    /**
     * 点击事件id
     */
    private String clickId;
    /**
     * 点击事件类型
     */
    private String clickEvent;
    /**
     * 点击事件时间
     */
    private LocalDateTime clickTime;
    /**
     * 追踪id
     */
    private String traceId;
    /**
     * uuid
     */
    private String userUuid;
    /**
     * 扩展信息
     */
    @TableField(typeHandler = FastjsonTypeHandler.class)
    private JSONObject extData;

    /**
     * 更新时间
     */
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime gmtUpdate;
    /**
     * 创建时间
     */
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime gmtCreate;
}
