/*
 * Caches values in memory under a two-part key, loading misses through a supplied
 * LocalCacheBuilder and dropping each entry five seconds after it is written. Callers pass an
 * outer key k and one or many inner keys kk, and each pair becomes a LocalCacheKey. Batch lookups
 * reach the builder's loadAll with one k and a list of kk values. Load failures come back as null
 * or empty results instead of exceptions.
 */
package com.rallavex.bigmeta.service.model;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class LocalCache<K,KK, V> {

    private final LoadingCache<LocalCacheKey<K, KK>, V> loadingCache;

    public LocalCache(LocalCacheBuilder<K, KK, V> localCacheBuilder) {
        // Expiry is counted from the write, so a value is at most five seconds old before the
        // builder is asked again.
        loadingCache = CacheBuilder.newBuilder()
                .expireAfterWrite(5, TimeUnit.SECONDS)
                .build(new CacheLoader<LocalCacheKey<K, KK>, V>() {
                    @NotNull
                    @Override
                    public V load(@NotNull LocalCacheKey<K, KK> key) {
                        K k = key.getK();
                        KK kk = key.getKk();
                        return localCacheBuilder.load(k, kk);
                    }

                    @Override
                    public @NotNull Map<LocalCacheKey<K, KK>, V> loadAll(@NotNull Iterable<? extends LocalCacheKey<K, KK>> keys) {
                        List<KK> kkList = Lists.newArrayList();
                        // Each key overwrites this, so the batch uses the last key's k; that
                        // matches every key only because getAll and getAllMap build all keys from
                        // one k.
                        K k = null;
                        for (LocalCacheKey<K, KK> key : keys) {
                            kkList.add(key.getKk());
                            k = key.getK();
                        }

                        Map<LocalCacheKey<K, KK>, V> result = Maps.newHashMap();
                        Map<KK, V> kkvMap = localCacheBuilder.loadAll(k, kkList);
                        // Only kk values the builder returned get an entry, each rebuilt into a
                        // key with the shared k.
                        for (KK kk : kkvMap.keySet()) {
                            result.put(
                                    new LocalCacheKey<>(k, kk),
                                    kkvMap.get(kk)
                            );
                        }

                        return result;
                    }
                });
    }

    public V getOne(K k, KK kk) {
        LocalCacheKey<K, KK> localCacheKey = new LocalCacheKey<>(k, kk);
        try {
           return loadingCache.get(localCacheKey);
        } catch (ExecutionException e) {
            return null;
        }
    }

    public List<V> getAll(K k, Collection<KK> kkCollection) {
        List<LocalCacheKey<K, KK>> localCacheKeyList = Lists.newArrayList();
        // Duplicate kk values make equal keys, so k=t1 with [c1, c1, c2] yields two entries and a
        // list of two values.
        for (KK kk : kkCollection) {
            localCacheKeyList.add(new LocalCacheKey<K,KK>(k, kk));
        }
        try {
            Map<LocalCacheKey<K, KK>, V> localCacheKeyVMap = loadingCache.getAll(localCacheKeyList);
            // An empty lookup gives an immutable empty list, while a failed load below gives a new
            // mutable one.
            if (localCacheKeyVMap.isEmpty()) {
                return Collections.emptyList();
            }
            return Lists.newArrayList(localCacheKeyVMap.values());
        } catch (ExecutionException e) {
            return Lists.newArrayList();
        }
    }

    public Map<KK, V> getAllMap(K k, Collection<KK> kkCollection) {
        List<LocalCacheKey<K, KK>> localCacheKeyList = Lists.newArrayList();
        for (KK kk : kkCollection) {
            localCacheKeyList.add(new LocalCacheKey<>(k, kk));
        }
        try {
            Map<LocalCacheKey<K, KK>, V> localCacheKeyVMap = loadingCache.getAll(localCacheKeyList);
            if (localCacheKeyVMap.isEmpty()) {
                return Collections.emptyMap();
            }
            Map<KK, V> result = Maps.newHashMap();
            // Re-keys by kk alone, since k is the same for every key built above.
            for (LocalCacheKey<K, KK> key : localCacheKeyVMap.keySet()) {
                result.put(key.getKk(), localCacheKeyVMap.get(key));
            }

            return result;
        } catch (ExecutionException e) {
            return Collections.emptyMap();
        }
    }
}
