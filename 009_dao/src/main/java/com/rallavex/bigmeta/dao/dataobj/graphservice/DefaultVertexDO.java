package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;

/**
 * A concrete vertex type that adds no fields to BaseVertexDO.
 */
@Data
public class DefaultVertexDO extends BaseVertexDO {

    public DefaultVertexDO() {
    }
}
