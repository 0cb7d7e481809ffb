package com.rallavex.bigmeta.facade.spi;

import java.util.List;
import java.util.Map;

/**
 * SPI of a classification algorithm shipped as a user jar. The jar names its implementation class
 * in the resource META-INF/com.rallavex.bigmeta.facade.spi.MetaAlgorithm; the class needs a public
 * no-argument constructor.
 */
public interface MetaAlgorithm {

    /**
     * Called once after the class is loaded.
     */
    void init();

    /**
     * @param params one map per column value (keys such as "value", "name", "type", "desc")
     * @return one result per param, in the same order
     */
    List<AlgorithmResult> execute(List<Map<String, Object>> params);
}
