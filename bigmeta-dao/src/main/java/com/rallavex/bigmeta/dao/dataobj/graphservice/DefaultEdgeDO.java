/*
 * Default edge object adding a queryKeyEncryption field, marked @PropertyIgnore like the base
 * fields.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.rallavex.aleph.core.annotation.PropertyIgnore;

import lombok.Data;

/**
 * 默认的边标签表
 */
@Data
public class DefaultEdgeDO extends BaseEdgeDO {

    @PropertyIgnore
    private String queryKeyEncryption;

}
