/*
 * Supplies values to LocalCache: load fetches one kk under k, loadAll fetches many at once.
 */
package com.rallavex.bigmeta.service.model;

import java.util.Collection;
import java.util.Map;

public interface LocalCacheBuilder<K, KK, V> {

    abstract V load(K k, KK kk);
    abstract Map<KK, V> loadAll(K k, Collection<KK> kk);
}
