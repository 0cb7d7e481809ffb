package com.rallavex.bigmeta.service.res;

import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;

/**
 * One vertex of a lineage walk, its data typed by the caller's model class, with the guids found
 * directly up- and downstream of it.
 */
@Data
public class VertexResponse<T> {

    private Long tenantId;

    private String typeCode;

    private String guid;

    private T data;

    /** 上游顶点guid */
    private List<String> upstreamGuidList = Lists.newArrayList();

    /** 下游顶点guid */
    private List<String> downstreamGuidList = Lists.newArrayList();
}
