/*
 * String codes for the entity types (database, schema, table, column), the lineage tag kinds and
 * the lineage edge kinds, each held as a plain literal.
 */
package com.rallavex.bigmeta.convert;

@Deprecated
public class EntityTypeConstant {

    public static final String DB_TYPE_CODE = "Database";

    public static final String DB_SCHEMA_TYPE_CODE = "DatabaseSchema";

    public static final String TABLE_TYPE_CODE = "Table";

    public static final String COLUMN_TYPE_CODE = "Column";

    /**
     * Tag codes start here; unlike the vertex codes above, they carry a Lineage prefix.
     */
    public static final String LINEAGE_SQL_TAG = "LineageSqlTag";

    public static final String LINEAGE_VIRTUAL_COLUMN_TAG = "LineageVirtualColumnTag";

    public static final String LINEAGE_OPERATOR_TAG = "LineageOperatorTag";

    /**
     * Edge-type codes follow, sharing the Lineage prefix and ending in Edge.
     */
    public static final String LINEAGE_HAVE_EDGE = "LineageHaveEdge";

    public static final String LINEAGE_TRACE_EDGE = "LineageTraceEdge";

    public static final String LINEAGE_PROCESS_EDGE = "LineageProcessEdge";

    public static final String LINEAGE_IMPACT_EDGE = "LineageImpactEdge";
}
