package com.rallavex.bigmeta.controller.web.lineage.vo;

import java.util.List;

import lombok.Data;

/**
 * Lineage graph of tables: the table nodes and the edges between them.
 */
@Data
public class LineageTableResultVO {

    private List<LineageTableVO> nodes;

    private List<RelationVO> relations;
}
