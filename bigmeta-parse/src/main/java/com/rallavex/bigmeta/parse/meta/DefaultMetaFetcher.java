/*
 * Answers column-metadata requests only from the preMetadata map in ParserOptions and never
 * queries an outside source. genTableGuid turns each table name into a guid, and
 * getBatchColumnMetas looks that guid up in preMetadata. getBatchColumns reuses
 * getBatchColumnMetas and keeps only the column names. So the guids that genTableGuid builds must
 * match the keys a caller put in preMetadata, or the tables come back absent.
 */
package com.rallavex.bigmeta.parse.meta;

import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.exception.ParseException;
import com.rallavex.bigmeta.parse.model.ColumnMeta;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.GuidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class DefaultMetaFetcher implements IMetaFetcher {
    public DefaultMetaFetcher() {
    }

    @Override
    public Map<String, List<String>> getBatchColumns(final Set<MultiplePartName> tableParts, final ParserOptions parserOptions) {
        Map<String, List<String>> res = new HashMap<>();
        Map<String, List<ColumnMeta>> columnMetas = getBatchColumnMetas(tableParts, parserOptions);
        if (MapUtils.isEmpty(columnMetas)) {
            return res;
        }
        for (String tableGuid : columnMetas.keySet()) {
            List<ColumnMeta> inner = columnMetas.get(tableGuid);
            List<String> columnNames = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(inner)) {
                columnNames = inner
                        .stream()
                        .map(ColumnMeta::getName)
                        .collect(Collectors.toList());
                res.put(tableGuid, columnNames);
            }
        }
        return res;
    }

    @Override
    public Map<String, List<ColumnMeta>> getBatchColumnMetas(final Set<MultiplePartName> tableParts, final ParserOptions parserOptions) {
        // An empty or null table set returns an empty map before preMetadata is checked, so it
        // never throws.
        if (CollectionUtils.isEmpty(tableParts)) {
            return new HashMap<>();
        }
        Map<String, List<ColumnMeta>> res = new HashMap<>();
        System.out.println("default meta fetcher");
        for (MultiplePartName table : tableParts) {
            String tableGuid = genTableGuid(table, parserOptions);
            // A null or empty preMetadata makes the first table throw. Guids that preMetadata
            // lacks are skipped without error, so the result may hold fewer tables than were asked
            // for.
            if (parserOptions.getPreMetadata() != null && parserOptions.getPreMetadata().size() > 0) {

                Map<String, List<String>> preMetadata = parserOptions.getPreMetadata();
                if (preMetadata.containsKey(tableGuid)) {
                    List<String> columnNames = preMetadata.get(tableGuid);
                    List<ColumnMeta> columnMetas = new ArrayList<>();
                    for (String columnName : columnNames) {
                        // Only the name is set on each ColumnMeta; preMetadata carries nothing
                        // else.
                        ColumnMeta columnMeta = new ColumnMeta();
                        columnMeta.setName(columnName);
                        columnMetas.add(columnMeta);
                    }
                    res.put(tableGuid, columnMetas);
                }
            } else {
                throw new UnsupportedOperationException("[lack column] preMetadata lack tableGuid: " + tableGuid);
            }
        }
        return res;
    }

    @Override
    public String genTableGuid(final MultiplePartName name, final ParserOptions parserOptions) {
        String useDb = parserOptions.getUseDatabase();
        String contextDb = parserOptions.getContextDb();
        String realDb = null;
        if (name.getParts().size() == 2) {
            return GuidUtil.concatGuid(name.getParts());
        }
        if (name.getParts().size() == 1) {
            // A single part may already be qualified; only an exact two-way dot split counts.
            // "a.b.c" falls through and gets a database prefix.
            String[] nameList = name.getParts().get(0).split("\\.");
            if (nameList.length == 2) {
                return GuidUtil.concat(nameList);
            }
            // A non-blank useDb wins over contextDb. contextDb is used whenever it is non-null,
            // even if blank.
            if (StringUtils.isNotBlank(useDb)) {
                realDb = useDb;
            } else {
                realDb = contextDb;
            }
            if (realDb != null) {
                List<String> withDb = new ArrayList<>();
                withDb.add(realDb);
                withDb.addAll(name.getParts());
                return GuidUtil.concatGuid(withDb);
            }
            if (parserOptions.getGuidForceValidation()) {
                throw new ParseException("lack db");
            }

            return GuidUtil.concatGuid(name.getParts());

        }
        // Names with zero parts, or with more than two, are rejected.
        throw new UnsupportedOperationException();
    }

}
