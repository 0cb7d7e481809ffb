package com.rallavex.bigmeta.biz.model.entity;

import com.rallavex.bigmeta.biz.model.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A database entity of a datasource.
 */
@EqualsAndHashCode(callSuper = true)
@Data
public class DatabaseModel extends BaseModel {
    private String guid;
    /**
     * 库名称
     */
    private String name;
    /**
     * 描述
     */
    private String description;
}
