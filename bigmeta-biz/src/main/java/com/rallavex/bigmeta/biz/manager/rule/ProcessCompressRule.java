/*
 * Base contract for predicates that mark a process entity as compressible, with a shared comma
 * separator and a helper that reads one property of the entity's JSON as text, or null when the
 * JSON or the key is absent.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.function.Predicate;

/**
 * 过程实体压缩规则基类
 */
public interface ProcessCompressRule extends Predicate<EntityDefaultDO> {

    /**
     * 分隔符
     */
    String SPLIT_STR = ",";

    /**
     * 获取默认过程指定的字段信息
     */
    default String getJsonValue(EntityDefaultDO entityDefaultDO, String key) {
        ObjectNode props = entityDefaultDO.getJson();
        if (null == props) {
            return null;
        }
        JsonNode jsonNode = props.get(key);
        if (null == jsonNode) {
            return null;
        }
        return jsonNode.asText();
    }


}
