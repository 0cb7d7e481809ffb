/*
 * Source of column metadata for tables named by multi-part identifiers, plus the rule that turns a
 * name into a table guid. The url overloads fall back to the two-argument methods unless an
 * implementation overrides them.
 */
package com.rallavex.bigmeta.parse.meta;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.model.ColumnMeta;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取字段元数据
 */
public interface IMetaFetcher {

    Map<String, List<String>> getBatchColumns(Set<MultiplePartName> tableIdentifiers,
                                              ParserOptions parserOptions);

    Map<String, List<ColumnMeta>> getBatchColumnMetas(Set<MultiplePartName> tableIdentifiers,
                                                      ParserOptions parserOptions);


    /**
     * In DefaultMetaFetcher, this guid is the key of both batch result maps and of the preMetadata
     * lookup.
     */
    String genTableGuid(final MultiplePartName name, final ParserOptions parserOptions);

    /**
     * As getBatchColumns, asking the metadata service at url; fetchers without a service ignore it.
     */
    default Map<String, List<String>> getBatchColumns(Set<MultiplePartName> tableIdentifiers,
                                                      ParserOptions parserOptions, String url) {
        return getBatchColumns(tableIdentifiers, parserOptions);
    }

    /**
     * As the url form of getBatchColumns, but it returns full ColumnMeta entries.
     */
    default Map<String, List<ColumnMeta>> getBatchColumnMetas(Set<MultiplePartName> tableIdentifiers,
                                                              ParserOptions parserOptions, String url) {
        return getBatchColumnMetas(tableIdentifiers, parserOptions);
    }
}
