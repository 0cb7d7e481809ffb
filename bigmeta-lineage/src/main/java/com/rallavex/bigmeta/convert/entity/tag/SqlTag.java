package com.rallavex.bigmeta.convert.entity.tag;

import lombok.Getter;
import lombok.Setter;

/**
 * SQL statement tag of the old lineage model.
 */
@Getter
@Setter
@Deprecated
public class SqlTag extends BaseTag {

    private String sqlId;

    private String sqlType;

    private String content;

    private String dialect;

    private Boolean isOverwrite;
}
