/*
 * Kinds of algorithm; AlgorithmFactory builds all except RULESET.
 */
package com.rallavex.bigmeta.mining.classification.algorithm;

public enum  AlgorithmType {
    REGULAR,
    PMML,
    REST,
    JAR,
    RULESET,

}
