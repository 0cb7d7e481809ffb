/*
 * Tells the generic ListTypeHandler to map the column as a list of MetaTypeAttributeDO, via a
 * TypeReference subclass that keeps the element type at runtime.
 */
package com.rallavex.bigmeta.dao.handler;

import com.rallavex.bigmeta.dao.dataobj.metalake.MetaTypeAttributeDO;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class MetaTypeAttributeListTypeHandler extends ListTypeHandler<MetaTypeAttributeDO> {
    @Override
    protected TypeReference<List<MetaTypeAttributeDO>> specificType() {
        return new TypeReference<List<MetaTypeAttributeDO>>() { };
    }
}
