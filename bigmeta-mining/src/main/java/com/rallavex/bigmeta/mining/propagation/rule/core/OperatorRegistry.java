/*
 * Keeps a global, static lookup of operator instances by operation name in two maps, one for
 * logical operators and one for relational ones. The class's static initializer registers sixteen
 * built-in operators, each into the map matching the interfaces it implements. Callers fetch
 * operators by name with the lookup methods, which throw rather than return null. Register, drop
 * and clear change the shared maps for every caller in the JVM.
 */
package com.rallavex.bigmeta.mining.propagation.rule.core;

import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.mining.propagation.exception.OperatorNotFoundException;
import com.rallavex.bigmeta.mining.propagation.rule.api.LogicOperator;
import com.rallavex.bigmeta.mining.propagation.rule.api.Operator;
import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.AllInOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.AndOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.ContainsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.EndWithOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.EqualsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.GreaterEqualsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.GreaterOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.InOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.LessEqualsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.LessOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.MatchOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.NotContainsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.NotEqualsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.OnlyContainsOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.OrOperator;
import com.rallavex.bigmeta.mining.propagation.rule.operators.StartWithOperator;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Objects;

/**
 * operator register center.
 * recommend not clean up operator cache in runtime.
 * If you want drop some operation you can call {@link #dropOperator} that get param {@link Operator#getOperation()}
 */
public class OperatorRegistry {

    private OperatorRegistry(){}

    /**
     * Concurrent maps let threads register and look up at the same time; keys are operation names,
     * not class names.
     */
    private static final Map<String, LogicOperator> LOGIC_OPERATOR_CACHE = Maps.newConcurrentMap();
    private static final Map<String, RelationalOperator> RELATIONAL_OPERATOR_CACHE = Maps.newConcurrentMap();


    static {
        // Runs once when the class is first used; a later registerOperator with the same operation
        // name replaces the built-in.
        registerOperator(new AndOperator());
        registerOperator(new OrOperator());
        registerOperator(new EqualsOperator());
        registerOperator(new NotEqualsOperator());
        registerOperator(new LessOperator());
        registerOperator(new LessEqualsOperator());
        registerOperator(new GreaterOperator());
        registerOperator(new GreaterEqualsOperator());
        registerOperator(new ContainsOperator());
        registerOperator(new MatchOperator());
        registerOperator(new NotContainsOperator());
        registerOperator(new OnlyContainsOperator());
        registerOperator(new StartWithOperator());
        registerOperator(new EndWithOperator());
        registerOperator(new InOperator());
        registerOperator(new AllInOperator());
    }

    /**
     * register operator to register center.
     * Duplicate registration will overwrite the previous one
     * @param operator operator
     */
    public static void registerOperator(Operator operator) {
        // Both the operator and its operation name must be non-null, since the name is the map
        // key.
        Objects.requireNonNull(operator);
        Objects.requireNonNull(operator.getOperation());
        // The two checks are independent: an operator implementing both interfaces goes into both
        // maps, and one implementing neither is not stored at all.
        if (operator instanceof LogicOperator) {
            LOGIC_OPERATOR_CACHE.put(operator.getOperation(), (LogicOperator) operator);
        }
        if (operator instanceof RelationalOperator) {
            RELATIONAL_OPERATOR_CACHE.put(operator.getOperation(), (RelationalOperator) operator);
        }
    }

    /**
     * find specify type operator by the name
     * @param name the operation name
     * @return operator
     */
    public static RelationalOperator lookupRelationalOperator(String name) {
        // Unknown names, including names removed by clear or dropOperator, raise
        // OperatorNotFoundException with OPERATOR_NOT_FOUND instead of returning null.
        if (!RELATIONAL_OPERATOR_CACHE.containsKey(name)) {
            throw new OperatorNotFoundException(MiningErrorCode.OPERATOR_NOT_FOUND, name);
        }
        return RELATIONAL_OPERATOR_CACHE.get(name);
    }

    /**
     * find specify type operator by the name
     * @param name the operation name
     * @return operator
     */
    public static LogicOperator lookupLogicOperator(String name) {
        // Searches only the logical map, so a name registered only as relational fails here.
        if (!LOGIC_OPERATOR_CACHE.containsKey(name)) {
            throw new OperatorNotFoundException(MiningErrorCode.OPERATOR_NOT_FOUND, name);
        }
        return LOGIC_OPERATOR_CACHE.get(name);
    }

    /**
     * remove operator.
     * @param name the operation name
     * @return success operator
     */
    public static Operator dropOperator(String name) {
        // The logical map is checked first. For a name present in both maps, one call removes only
        // the logical entry and a second call removes the relational one; null means neither map
        // held the name.
        if (LOGIC_OPERATOR_CACHE.containsKey(name)) {
            return LOGIC_OPERATOR_CACHE.remove(name);
        }
        if (RELATIONAL_OPERATOR_CACHE.containsKey(name)) {
            return RELATIONAL_OPERATOR_CACHE.remove(name);
        }
        return null;
    }

    /**
     * Clean up the operator store
     */
    public static void clear() {
        // After this, every lookup throws until operators are registered again; the static
        // initializer does not run a second time.
        LOGIC_OPERATOR_CACHE.clear();
        RELATIONAL_OPERATOR_CACHE.clear();
    }
}
