package com.rallavex.bigmeta.datacoll.dataopcoll;

import com.rallavex.bigmeta.lineage.column.ColumnId;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Mark of a projection operator: a projected column that carries constant values.
 */
@Data
public class ProjectionMark implements Serializable {

    private static final long serialVersionUID = 1L;

    private ColumnId columnId;

    private List<String> values;
}
