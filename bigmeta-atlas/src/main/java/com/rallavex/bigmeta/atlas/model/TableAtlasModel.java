package com.rallavex.bigmeta.atlas.model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A table as the atlas read model sees it: names, type and the schema and database it lies in.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TableAtlasModel extends BaseAtlasModel {

    private String name;

    private String displayName;

    private String type;

    private String description;

    private String databaseSchemaGuid;

    private String databaseGuid;
}
