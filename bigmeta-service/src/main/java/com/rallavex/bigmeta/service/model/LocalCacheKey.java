/*
 * Pairs an outer key k with an inner key kk so that both together identify one LocalCache entry;
 * equality and hashing use both parts.
 */
package com.rallavex.bigmeta.service.model;

import java.util.Objects;

public class LocalCacheKey<K, KK> {

    private K k;
    private KK kk;

    public LocalCacheKey(K k, KK kk) {
        this.k = k;
        this.kk = kk;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Classes must match exactly, so an instance of a subclass never equals this one.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LocalCacheKey<?, ?> localCacheKey = (LocalCacheKey<?, ?>) o;
        return Objects.equals(k, localCacheKey.getK()) && Objects.equals(kk, localCacheKey.getKk());
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal keys hash alike; the setters change
        // it.
        return Objects.hash(k, kk);
    }

    public K getK() {
        return k;
    }

    public void setK(K k) {
        this.k = k;
    }

    public KK getKk() {
        return kk;
    }

    public void setKk(KK kk) {
        this.kk = kk;
    }

    @Override
    public String toString() {
        return "LocalCacheKey(k=" + this.getK() + ", kk=" + this.getKk() + ")";
    }
}
