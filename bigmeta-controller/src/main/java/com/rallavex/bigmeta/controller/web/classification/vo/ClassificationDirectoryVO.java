/*
 * One tree node: its parent id, depth level and whether child nodes exist.
 */
package com.rallavex.bigmeta.controller.web.classification.vo;

import lombok.Data;

/**
 * A classification directory node.
 */
@Data
public class ClassificationDirectoryVO {

    private Long id;

    private String name;

    private Long parentId;

    private Integer level;

    private Boolean hasChildren;
}
