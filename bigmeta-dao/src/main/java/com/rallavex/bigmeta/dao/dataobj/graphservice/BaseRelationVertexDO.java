/*
 * Relational vertex row adding a guid and its hash, a type code, a JSON payload stored through
 * Jackson, a version and timing fields.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.extension.handlers.JacksonTypeHandler;
import com.fasterxml.jackson.databind.node.ObjectNode;

import lombok.Data;

import org.springframework.util.DigestUtils;

@Data
public class BaseRelationVertexDO extends BaseGraphDO {

    private String guid;

    private String guidHash;

    private String typeCode;

    @TableField(typeHandler = JacksonTypeHandler.class)
    private ObjectNode json;

    private Long version;

    private Long srcSysUpdateTime;

    private Long collectStartTime;

    public void setGuid(String guid) {
        this.guid = guid;
        if (guid != null) {
            // guidHash is the 32-character lowercase hex MD5 of the guid's default-charset bytes.
            // A null guid leaves the old hash unchanged.
            this.guidHash = DigestUtils.md5DigestAsHex(guid.getBytes());
        }
    }

    public String getBelongGuid() {
        // Always null in this class.
        return null;
    }
}
