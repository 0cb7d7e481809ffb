/*
 * Supplies column metadata for tables named in parsed SQL. Each table is served from the caller's
 * preloaded metadata in ParserOptions when present; the rest are fetched from a remote metadata
 * service in one batched HTTP POST. The getBatchColumns variants reduce the ColumnMeta lists from
 * getBatchColumnMetas to column names keyed by table guid. Two guid forms are kept apart:
 * genTableGuid gives the key used in results and preloaded metadata, while the UnifyGuidConvertor
 * table guid is what the remote service is queried with and replies by, and a map links one form
 * to the other.
 */
package com.rallavex.bigmeta.lineage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.context.MetaFetcherConext;
import com.rallavex.bigmeta.convert.util.UnifyGuidConvertor;
import com.rallavex.bigmeta.parse.ast.common.MultiplePartName;
import com.rallavex.bigmeta.parse.exception.MissingMetadataException;
import com.rallavex.bigmeta.parse.meta.DefaultMetaFetcher;
import com.rallavex.bigmeta.parse.model.ColumnMeta;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import com.rallavex.bigmeta.parse.util.GuidUtil;
import com.rallavex.bigmeta.parse.util.HttpUtils;
import com.rallavex.bigmeta.parse.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overrides the DefaultMetaFetcher lookups; LineageUtil registers an instance of this class with
 * the parser when it loads.
 */
public class LineageMetaFetcher extends DefaultMetaFetcher {


    /**
     * Key of the boolean field in the service reply that must be true for the reply to be used.
     */
    private static final String DEFAULT_SUCCESS_RESPONSE_MESSAGE = "success";
    /**
     * Key of the reply field holding a JSON object that maps remote table guid to a list of column
     * objects.
     */
    private static final String DEFAULT_SUCCESS_RESPONSE_DATA_KEY = "data";

    private static final Logger logger = LoggerFactory.getLogger(LineageMetaFetcher.class);

    @Override
    public Map<String, List<String>> getBatchColumns(Set<MultiplePartName> tableParts, ParserOptions parserOptions) {
        // Tables whose column list is null or empty are left out of the result rather than mapped
        // to an empty list, and names keep the order the metadata gave them.
        Map<String, List<String>> res = new HashMap<>(32);
        // A null url makes getBatchColumnMetas fall back to the system property or the built-in
        // endpoint.
        Map<String, List<ColumnMeta>> columnMetas = getBatchColumnMetas(tableParts, parserOptions, null);
        if (MapUtils.isEmpty(columnMetas)) {
            return res;
        }
        for (String tableGuid : columnMetas.keySet()) {
            List<ColumnMeta> inner = columnMetas.get(tableGuid);
            if (CollectionUtils.isNotEmpty(inner)) {
                List<String> columnNames = inner.stream().map(ColumnMeta::getName).collect(Collectors.toList());
                res.put(tableGuid, columnNames);
            }
        }
        return res;
    }

    @Override
    public Map<String, List<String>> getBatchColumns(Set<MultiplePartName> tableParts, ParserOptions parserOptions, String url) {
        // Same reduction as the two-argument form, but the caller picks the endpoint; an empty url
        // still falls back to the default.
        Map<String, List<ColumnMeta>> metas = getBatchColumnMetas(tableParts, parserOptions, url);
        Map<String, List<String>> res = new HashMap<>();
        if (MapUtils.isEmpty(metas)) {
            return res;
        }
        for (String tableGuid : metas.keySet()) {
            List<ColumnMeta> inner = metas.get(tableGuid);
            if (CollectionUtils.isNotEmpty(inner)) {
                List<String> columnNames = inner.stream().map(ColumnMeta::getName).collect(Collectors.toList());
                res.put(tableGuid, columnNames);
            }
        }
        return res;
    }

    @Override
    public Map<String, List<ColumnMeta>> getBatchColumnMetas(Set<MultiplePartName> tableParts, ParserOptions parserOptions) {
        // Delegates with a null url so endpoint selection lives in one place.
        return this.getBatchColumnMetas(tableParts, parserOptions, null);
    }

    @Override
    public Map<String, List<ColumnMeta>> getBatchColumnMetas(Set<MultiplePartName> tableParts, ParserOptions parserOptions, String url) {
        // Null or empty input returns an empty map before any url is built or request is made.
        if (CollectionUtils.isEmpty(tableParts)) {
            return new HashMap<>();
        }
        if (StringUtils.isEmpty(url)) {
            // The meta_fetcher_ip system property supplies scheme, host and base path, and the
            // query path is appended to it; when the property is unset a built-in base is used.
            String ip = System.getProperty("meta_fetcher_ip");
            if (StringUtils.isEmpty(ip)) {
                ip = "http://203.0.113.10:8012/bigmeta";
            }
            String service = "/meta/queryColumnListByTableGuidList";
            url = ip + service;
        }

        Map<String, List<ColumnMeta>> res = new HashMap<>();
        Map<String, String> needRemoteGet = new HashMap<>();
        for (MultiplePartName table : tableParts) {
            if (Objects.isNull(table)) {
                continue;
            }
            // tableGuid keys the result and the preloaded metadata; bigMetaTableGuid is the form
            // sent to the remote service.
            String tableGuid = genTableGuid(table, parserOptions);
            String bigMetaTableGuid = UnifyGuidConvertor.getTableAllGuid(table.getParts(), parserOptions).getTableGuid();
            // Preloaded metadata carries only column names, so the ColumnMeta objects built from
            // it have just the name set, and such tables never reach the network.
            if (Objects.nonNull(parserOptions.getPreMetadata()) && parserOptions.getPreMetadata().size() > 0) {
                Map<String, List<String>> preMetadata = parserOptions.getPreMetadata();
                if (preMetadata.containsKey(tableGuid)) {
                    List<String> columnNames = preMetadata.get(tableGuid);
                    List<ColumnMeta> columnMetas = new ArrayList<>();
                    for (String columnName : columnNames) {
                        ColumnMeta columnMeta = new ColumnMeta();
                        columnMeta.setName(columnName);
                        columnMetas.add(columnMeta);
                    }
                    res.put(tableGuid, columnMetas);
                    continue;
                }
            }
            // Keyed by remote guid so the reply can be mapped back; if two tables yield the same
            // remote guid, only the last local guid is kept.
            needRemoteGet.put(bigMetaTableGuid, tableGuid);

        }
        //向远程服务查询
        if (MapUtils.isNotEmpty(needRemoteGet)) {

            Set<String> bigmetaGuids = needRemoteGet.keySet();

            // The tenant id sent with every request is fixed in code.
            Long tenantId = Long.valueOf("12345");

            try {
                long start = System.currentTimeMillis();
                // One POST carries the tenant and every unresolved guid; an empty reply body
                // becomes a RuntimeException.
                String response = HttpUtils.doPost(url, JSONObject.toJSONString(new MetaFetcherConext(tenantId, bigmetaGuids)));
                if (StringUtils.isEmpty(response)) {
                    throw new RuntimeException("metaFetcher failed ,version=10,the response is null, url :" + url + " ,tenantId :" + tenantId);
                }
                JSONObject obj = JSONObject.parseObject(response);
                if (!obj.getBoolean(DEFAULT_SUCCESS_RESPONSE_MESSAGE)) {
                    throw new RuntimeException("metaFetcher failed ,version=10,the success is false, ip :" + url + " ,tenantId :" + tenantId);
                }
                String data = obj.getString(DEFAULT_SUCCESS_RESPONSE_DATA_KEY);
                // data is parsed as a map of guid to raw JSON column lists, and each list is
                // serialized again and parsed into ColumnMeta so fields bind by name.
                Map<String, List<JSONObject>> listMap = (Map<String, List<JSONObject>>) JSON.parseObject(data, Map.class);
                Map<String, List<ColumnMeta>> fetchedMeta = new HashMap<>(listMap.size());
                for (String key : listMap.keySet()) {
                    List<JSONObject> value = listMap.get(key);
                    List<ColumnMeta> meta = JSONArray.parseArray(JSONObject.toJSONString(value), ColumnMeta.class);
                    fetchedMeta.put(key, meta);
                }

                LogUtils.info(logger, "column meta fetcher success tenant={},version=10,tableGuids={},res={}", tenantId, bigmetaGuids, JSONObject.toJSONString(fetchedMeta));
                // When the reply has any entries, every requested guid must have a non-empty
                // column list or MissingMetadataException is thrown, and results are stored under
                // the local guid. A wholly empty reply raises nothing and leaves those tables
                // absent from the result.
                if (!fetchedMeta.isEmpty()) {
                    for (String bigmetaGuid : bigmetaGuids) {
                        if (CollectionUtils.isNotEmpty(fetchedMeta.get(bigmetaGuid))) {
                            res.put(needRemoteGet.get(bigmetaGuid), fetchedMeta.get(bigmetaGuid));
                        } else {
                            throw new MissingMetadataException(bigmetaGuid);
                        }
                    }
                }

                long end = System.currentTimeMillis();
                // The cost is logged only when the whole request path succeeds, since any
                // exception skips it.
                LogUtils.cost("[HTTP REQUEST] http meta fetcher over, time cost: " + (end - start) + " ms");

            }catch (Exception e){
                throw e;
            }
        }
        return res;
    }

    @Override
    public String genTableGuid(MultiplePartName name, ParserOptions parserOptions) {
        if (name.getParts().size() > 2) {
            return GuidUtil.concatGuid(name.getParts());
        } else {
            if (StringUtils.isEmpty(parserOptions.getContextDb()) && !parserOptions.getGuidForceValidation()) {
                return GuidUtil.concatGuid(name.getParts());
            }
            return UnifyGuidConvertor.getTableAllGuid(name.getParts(), parserOptions).getOriginGuid();
        }
    }
}
