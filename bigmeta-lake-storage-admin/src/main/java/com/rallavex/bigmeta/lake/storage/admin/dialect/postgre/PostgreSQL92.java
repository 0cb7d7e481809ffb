/*
 * PostgreSQL generator that maps JSON columns to json instead of text, inheriting every other
 * mapping and template.
 */
package com.rallavex.bigmeta.lake.storage.admin.dialect.postgre;

import com.rallavex.bigmeta.lake.storage.admin.dialect.DDLGenerator;
import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;

import java.util.EnumSet;

public class PostgreSQL92
        extends PostgreSQL {

    public PostgreSQL92(){
        TYPE_MAPPINGS.put(ColumnTypeEnum.JSON, DDLGenerator.constant("json"));
        bindTo(EnumSet.allOf(PostgreSQLDDLRender.class), TYPE_MAPPINGS);

    }
}
