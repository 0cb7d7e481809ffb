package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * function为空默认可以压缩
 */
@Component
public class DefaultProcessCompressRule implements ProcessCompressRule {

    @Override
    public boolean test(EntityDefaultDO entityDefaultDO) {
        // Absent properties, a missing functions key and a blank functions value
        // all count as compressible.
        ObjectNode props = entityDefaultDO.getJson();
        if (props == null || !props.has("functions")) {
            return true;
        }
        return StringUtils.isBlank(props.get("functions").asText());
    }
}
