/*
 * Maps a datasource type string to its kind using a fixed table: hive to database and kafka to
 * message. Matching is exact and case-sensitive, so any other string, including Hive, raises
 * DATASOURCE_TYPE_IS_INVALID.
 */
package com.rallavex.bigmeta.ingestion.datasource.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.ingestion.datasource.service.DatasourceTypeService;
import com.google.common.collect.Maps;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DatasourceTypeServiceImpl implements DatasourceTypeService {

    private static final Map<String, String> DATASOURCE_TYPE_MAP;

    static {
        DATASOURCE_TYPE_MAP = Maps.newHashMap();
        DATASOURCE_TYPE_MAP.put("hive", "database");
        DATASOURCE_TYPE_MAP.put("kafka", "message");
    }

    @Override
    public String getDatasourceKind(String datasourceType) {
        // The assert runs only when assertions are enabled. Otherwise a null type reaches the map,
        // HashMap returns null for it, and the invalid-type exception is thrown.
        assert datasourceType != null;
        String kind = DATASOURCE_TYPE_MAP.get(datasourceType);
        if (kind == null) {
            throw new BigMetaException(IngestionErrorCode.DATASOURCE_TYPE_IS_INVALID, datasourceType);
        }
        return kind;
    }
}
