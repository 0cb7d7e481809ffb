package com.rallavex.bigmeta.mining.model;

import java.io.Serializable;

import lombok.Data;

/**
 * A data tier group row (GROUP or TIER in type), as saved and cached by id.
 */
@Data
public class DataTireModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long tenantId;

    private String groupName;

    private String description;

    private String type;
}
