package com.rallavex.bigmeta.mining.propagation.rule.api;

/**
 * An operator of the propagation rules, registered in OperatorRegistry under its operation text.
 */
public interface Operator {

    /**
     * @return the operation text, e.g. "==" or "&&"
     */
    String getOperation();
}
