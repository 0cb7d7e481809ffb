/*
 * Edge model adding an optional encryption query key to the base edge fields.
 */
package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;

@Data
public class DefaultEdgeModel extends BaseEdgeModel {

    //查询key，上下游是否参与加密，如果参与加密则为加密传输的key
    private String queryKeyEncryption;

}
