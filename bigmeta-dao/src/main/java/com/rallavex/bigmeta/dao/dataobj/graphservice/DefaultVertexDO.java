/*
 * Default vertex object whose equals and hashCode also include the inherited BaseVertexDO state.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class DefaultVertexDO extends BaseVertexDO {

    public DefaultVertexDO() {
    }
}
