package com.rallavex.bigmeta.mining.classification.data;

import lombok.Data;

/**
 * Metadata of one column. Rules read these fields by name, e.g. COLUMN.name or COLUMN.desc.
 */
@Data
public class ColumnMeta {
    protected String columnGuid;
    protected String name;
    protected String type;
    protected String desc;
    protected Long version;
    protected Long tenantId;
}
