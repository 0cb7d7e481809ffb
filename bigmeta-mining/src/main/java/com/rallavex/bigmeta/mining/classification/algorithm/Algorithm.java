package com.rallavex.bigmeta.mining.classification.algorithm;

import java.util.List;
import java.util.Map;

import lombok.EqualsAndHashCode;

/**
 * A classification algorithm built by AlgorithmFactory from its type and config text. Each call
 * takes a param map and returns a map holding a Boolean under "RESULT". Two algorithms are equal
 * when type and config are.
 */
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public abstract class Algorithm {

    @EqualsAndHashCode.Include
    protected AlgorithmType type;

    @EqualsAndHashCode.Include
    protected String config;

    /**
     * Set by init() once the config is loaded.
     */
    protected volatile boolean isInit;

    protected Algorithm(AlgorithmType type, String config) {
        this.type = type;
        this.config = config;
    }

    /**
     * Loads the config; runs its work only once.
     */
    public abstract void init();

    public abstract Map<String, Object> execute(Map<String, Object> param);

    public abstract List<Map<String, Object>> batchExecute(List<Map<String, Object>> params);

    /**
     * Runs the algorithm on trial input given on the configuration page.
     */
    public abstract List<Map<String, Object>> tryRun(Object... params);

    /**
     * Validates the config; throws when it is invalid.
     */
    public abstract void check();

    public AlgorithmType getType() {
        return type;
    }

    public String getConfig() {
        return config;
    }
}
