/*
 * Maps an AlgorithmType to a new Algorithm built from one config string, whose meaning depends on
 * the type: a regular expression, a PMML file path or a JSON jar config; REST is built the same
 * way.
 */
package com.rallavex.bigmeta.mining.classification.algorithm;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.mining.classification.algorithm.jar.JarAlgorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.rest.RestAlgorithm;

public class AlgorithmFactory {
    public static Algorithm create(AlgorithmType type, String config) {
        final Algorithm algorithm;
        switch (type) {
            case REGULAR:
                algorithm = new RegularAlgorithm(AlgorithmType.REGULAR, config);
                break;
            case PMML:
                algorithm = new PmmlAlgorithm(AlgorithmType.PMML, config);
                break;
            case REST:
                algorithm = new RestAlgorithm(AlgorithmType.REST, config);
                break;
            case JAR:
                algorithm = new JarAlgorithm(AlgorithmType.JAR, config);
                break;
            default:
                // RULESET, and any other constant without a case, ends here with a not-supported
                // error naming the type.
                throw new BigMetaException(MiningErrorCode.NOT_SUPPORT_THE_ALGORITHM_TYPE, type.name());
        }
        return algorithm;
    }
}
