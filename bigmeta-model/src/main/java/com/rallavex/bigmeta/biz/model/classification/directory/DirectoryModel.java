package com.rallavex.bigmeta.biz.model.classification.directory;

import com.rallavex.bigmeta.biz.model.BaseModel;
import com.rallavex.bigmeta.bizservice.enums.DirectoryTypeEnum;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A classification directory node: its name, parent, level and path in the tree, and whether it has
 * children. type says, on creation, where the new node goes relative to id (ROOT, SAME, CHILD).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DirectoryModel extends BaseModel {

    private String name;

    private String path;

    private Long parentId;

    private Integer level;

    private Boolean hasChildren;

    private DirectoryTypeEnum type;
}
