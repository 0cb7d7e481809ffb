/*
 * Turns a rule's condition tree into MVEL source text and compiles it. Start-with and end-with
 * comparisons become StringUtils calls, four collection operators become lookups in
 * OperatorRegistry, and other relational types go to the inherited builder. buildExpr stores the
 * compiled form, and getCompiledExpression compiles lazily on first use for MvelRuleExecutor.
 */
package com.rallavex.bigmeta.mining.propagation.rule.mvel;

import com.rallavex.bigmeta.mining.propagation.rule.core.OperatorRegistry;
import com.rallavex.bigmeta.mining.propagation.rule.enums.RelationalOperatorEnum;
import com.rallavex.bigmeta.mining.propagation.rule.model.BasicRule;
import com.rallavex.bigmeta.mining.propagation.rule.model.RelationalNode;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.mvel2.MVEL;
import org.mvel2.ParserContext;

public class MvelRule extends BasicRule {

    private static final Map<RelationalOperatorEnum, String> METHOD_MAPPING = Maps.newHashMap();
    private static final Set<RelationalOperatorEnum> OPERATOR_SET = Sets.newHashSet();

    /**
     * Shared by every instance. The imports added in the static block let generated text call
     * StringUtils and OperatorRegistry by short name, so compiling without them would fail.
     */
    private static ParserContext parserContext = new ParserContext();
    /**
     * Null until buildExpr first runs, and replaced on every later buildExpr call.
     */
    private Serializable compiledExpression;

    static {
        parserContext.addImport("StringUtils", StringUtils.class);
        parserContext.addImport("OperatorRegistry", OperatorRegistry.class);

        METHOD_MAPPING.put(RelationalOperatorEnum.START_WITH, "StringUtils.startsWith");
        METHOD_MAPPING.put(RelationalOperatorEnum.END_WITH, "StringUtils.endsWith");

        OPERATOR_SET.add(RelationalOperatorEnum.ONLY_CONTAINS);
        OPERATOR_SET.add(RelationalOperatorEnum.NOT_CONTAINS);
        OPERATOR_SET.add(RelationalOperatorEnum.IN);
        OPERATOR_SET.add(RelationalOperatorEnum.ALL_IN);
    }

    public Serializable getCompiledExpression() {
        if (compiledExpression == null) {
            buildExpr();
        }
        return compiledExpression;
    }

    @Override
    public String buildExpr() {
        String expr = super.buildExpr();
        compiledExpression = MVEL.compileExpression(expr, parserContext);
        return expr;
    }

    @Override
    protected String buildRelationExpr(RelationalNode relationalNode) {
        if (relationalNode == null) {
            return null;
        }

        RelationalOperatorEnum relationalType = relationalNode.getRelationalType();

        // METHOD_MAPPING is checked before OPERATOR_SET, and as populated the two share no
        // operator. Example: START_WITH with sides name and 'tmp' gives
        // StringUtils.startsWith(name, 'tmp').
        if (METHOD_MAPPING.containsKey(relationalType)) {
            return buildRelationalMethodExpr(METHOD_MAPPING.get(relationalType), relationalNode);
        }

        if (OPERATOR_SET.contains(relationalType)) {
            return buildRelationalOperatorExpr(relationalNode);
        }

        return super.buildRelationExpr(relationalNode);
    }

    private String buildRelationalMethodExpr(String methodName, RelationalNode relationalNode) {
        NodePair node = this.convert2NodePair(relationalNode);
        return String.format("%s(%s, %s)", methodName, node.getLeftSide(), node.getRightSide());
    }

    private String buildRelationalOperatorExpr(RelationalNode relationalNode) {
        // For an operation name op this yields
        // OperatorRegistry.lookupRelationalOperator("op").invoke(left, right), so the operator is
        // looked up by name each time the compiled expression runs.
        String operatorName = relationalNode.getRelationalType().getOperation();
        NodePair node = this.convert2NodePair(relationalNode);
        return String.format("OperatorRegistry.lookupRelationalOperator(\"%s\").invoke(%s, %s)",
                operatorName, node.getLeftSide(), node.getRightSide());
    }

    @Override
    public String getType() {
        return "mvel";
    }
}
