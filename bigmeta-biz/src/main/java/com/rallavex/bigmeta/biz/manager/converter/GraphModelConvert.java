/*
 * Collapses a list of graph edges into a RelationMap of source-to-target string keys.
 */
package com.rallavex.bigmeta.biz.manager.converter;

import com.rallavex.aleph.core.mapper.Model;
import com.rallavex.bigmeta.biz.manager.lineage.model.RelationMap;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GraphModelConvert {

    public static RelationMap toMap(List<Model.E<Object, String, String>> edgeList) {
        RelationMap result = new RelationMap();
        for(Model.E<Object, String, String> model : edgeList){
            // Endpoints are cast to String, so an edge whose source or target holds another type
            // throws ClassCastException.
            String src = (String) model.src();
            String dst = (String) model.dst();
            // Edges with a null, empty or whitespace-only endpoint are dropped; repeated sources
            // go to RelationMap.put as they come.
            if(StringUtils.isNotBlank(src) && StringUtils.isNotBlank(dst)){
                result.put(src, dst);
            }
        }
        return result;
    }
}
