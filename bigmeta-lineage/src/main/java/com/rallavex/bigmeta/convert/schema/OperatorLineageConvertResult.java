/*
 * Holds two initially empty mutable entity lists, one for tags and one for edges; Lombok @Data
 * adds accessors and equality.
 */
package com.rallavex.bigmeta.convert.schema;

import com.rallavex.bigmeta.convert.schema.base.BaseEntity;
import com.google.common.collect.Lists;
import lombok.Data;

import java.util.List;

@Data
public class OperatorLineageConvertResult {

    List<BaseEntity> operatorTags = Lists.newArrayList();

    List<BaseEntity> operatorEdges = Lists.newArrayList();
}
