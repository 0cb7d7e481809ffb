/*
 * Keeps data collections in memory, grouped first by the SLF4J MDC value "traceId" and then by
 * asset id. Each request's writes and reads therefore see only the bucket for its current trace
 * id. The map is static, so every instance shares it, and each method locks on the class object
 * before touching it. store and batchStore create a trace id's inner map on first use. load
 * returns null until something is stored for that trace id and asset, and on a hit returns a fresh
 * AssetDataColl holding a deep copy. clear empties the current trace id's inner map but leaves its
 * key in the outer map.
 */
package com.rallavex.bigmeta.service.datacoll.repository.impl;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.asset.AssetDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.lineage.AssetId;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.service.datacoll.repository.AssetDataCollRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.MDC;
import org.springframework.stereotype.Repository;

@Slf4j
@Repository
public class AssetDataCollRepositoryImpl implements AssetDataCollRepository {

    // data collections grouped by the trace id of the current request, then by asset id
    private static Map<String, Map<AssetId, BaseDataColl>> assetIdBaseDataCollMap = new HashMap<>();


    @Override
    public void batchStore(List<AssetDataColl> assetDataCollList) {
        synchronized (AssetDataCollRepositoryImpl.class) {
            if (assetIdBaseDataCollMap == null) {
                assetIdBaseDataCollMap = new HashMap<>();
            }

            // MDC.get returns null when no trace id is set, and HashMap accepts a null key. Calls
            // made without a trace id therefore all share one bucket.
            String traceId = MDC.get("traceId");

            Map<AssetId, BaseDataColl> dataCollMap = assetIdBaseDataCollMap.get(traceId);
            if (dataCollMap == null) {
                dataCollMap = new HashMap<>();
                assetIdBaseDataCollMap.put(traceId, dataCollMap);
            }

            // Collectors.toMap throws IllegalStateException if two entries in the same batch share
            // an asset id. It throws NullPointerException if any getDataColl is null. Ids that
            // already exist in the bucket from earlier calls are overwritten by putAll.
            dataCollMap.putAll(assetDataCollList.stream().collect(Collectors.toMap(AssetDataColl::getAssetId, AssetDataColl::getDataColl)));
        }
    }

    @Override
    public void store(AssetDataColl assetDataColl) {
        synchronized (AssetDataCollRepositoryImpl.class) {
            if (assetIdBaseDataCollMap == null) {
                assetIdBaseDataCollMap = new HashMap<>();
            }

            String traceId = MDC.get("traceId");

            Map<AssetId, BaseDataColl> dataCollMap = assetIdBaseDataCollMap.get(traceId);
            if (dataCollMap == null) {
                dataCollMap = new HashMap<>();
                assetIdBaseDataCollMap.put(traceId, dataCollMap);
            }
            // Only the inner collection is kept, keyed by its asset id. Storing the same id twice
            // replaces the earlier value.
            dataCollMap.put(assetDataColl.getAssetId(), assetDataColl.getDataColl());
        }
    }

    @Override
    public AssetDataColl load(AssetId assetId) {
        synchronized (AssetDataCollRepositoryImpl.class) {
            if (assetIdBaseDataCollMap == null) {
                return null;
            }

            String traceId = MDC.get("traceId");

            Map<AssetId, BaseDataColl> baseDataCollMap = assetIdBaseDataCollMap.get(traceId);
            if (baseDataCollMap == null) {
                return null;
            }

            // A miss at any level, whether the outer map, the trace id bucket or the asset id,
            // returns null rather than throwing.
            BaseDataColl baseDataColl = baseDataCollMap.get(assetId);
            if (baseDataColl == null) {
                return null;
            }

            AssetDataColl assetDataColl = new AssetDataColl();
            assetDataColl.setAssetId(assetId);
            // The deep copy means a caller who changes the loaded collection does not change the
            // stored one. Two loads of the same id get separate copies.
            assetDataColl.setDataColl(baseDataColl.deepCopy());

            return assetDataColl;
        }
    }

    @Override
    public void clear() {
        synchronized (AssetDataCollRepositoryImpl.class) {
            if (assetIdBaseDataCollMap == null) {
                return;
            }

            String traceId = MDC.get("traceId");

            Map<AssetId, BaseDataColl> baseDataCollMap = assetIdBaseDataCollMap.get(traceId);
            if (baseDataCollMap == null) {
                return;
            }

            baseDataCollMap.clear();
        }
    }

    /**
     * Changes the asset id on a deep copy of a ConstDataOpColl built on "a1", then prints both
     * ids. The output shows whether the copy is separate from the original.
     */
    public static void main(String[] args) {
        BaseDataColl baseDataColl = new ConstDataOpColl(new TableId("a1"));
        BaseDataColl baseDataCollNew = baseDataColl.deepCopy();
        ((ConstDataOpColl) baseDataCollNew).setAssetId(new TableId("a2"));

        System.out.println("original=" + ((ConstDataOpColl) baseDataColl).getAssetId().getId());
        System.out.println("copy=" + ((ConstDataOpColl) baseDataCollNew).getAssetId().getId());
    }
}
