/*
 * Holds a lineage graph as entity nodes plus relation edges; the no-argument constructor starts
 * both lists empty and mutable, and being final they get only getters, so callers fill them in
 * place.
 */
package com.rallavex.bigmeta.controller.web.lineage.vo;

import com.rallavex.bigmeta.controller.web.lineage.model.LineageEntityModel;
import com.rallavex.bigmeta.controller.web.lineage.model.LineageRelationModel;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

@Data
public class CustomEntityLineageVO {

    private final List<LineageEntityModel> entities;
    private final List<LineageRelationModel> relations;

    public CustomEntityLineageVO() {
        entities = Lists.newArrayList();
        relations = Lists.newArrayList();
    }
}
