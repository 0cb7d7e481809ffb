package com.rallavex.bigmeta.controller.web.source.vo;

import lombok.Builder;
import lombok.Data;

/**
 * A table of a source database.
 */
@Data
@Builder
public class TableVO {

    private String tableGuid;

    private String tableName;
}
