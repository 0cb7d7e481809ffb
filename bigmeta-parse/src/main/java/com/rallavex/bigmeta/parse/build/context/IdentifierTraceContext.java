/*
 * Mutable holder for the state passed along while tracing identifier expressions. It carries a
 * flag for whether several tables are involved, the identifiers already traced, the traced
 * identifiers grouped by a string key, the metadata fetcher, the parser context and a success
 * flag. Every field is set by the constructor and can be replaced through Lombok setters.
 */
package com.rallavex.bigmeta.parse.build.context;

import com.rallavex.bigmeta.parse.ast.expression.IdentifierExpression;
import com.rallavex.bigmeta.parse.meta.IMetaFetcher;
import lombok.Getter;
import lombok.Setter;

import java.util.Map;
import java.util.Set;

/**
 * Description IdentifierTraceContext
 *
 */
@Getter
@Setter
public class IdentifierTraceContext {
    /**
     * if exist multi table
     */
    private Boolean existMultiTable;

    /**
     * has traced identifier
     */
    private Set<IdentifierExpression> hasTracedIdentifier;

    /**
     * all traced identifier
     */
    private Map<String, Set<IdentifierExpression>> allTracedIdentifierExp;

    /**
     * meta fetcher
     */
    private IMetaFetcher metaFetcher;

    /**
     * parser context
     */
    private BaseParserContext parserContext;

    /**
     * trace success
     */
    private Boolean traceSuccess;

    /**
     * constructor
     */
    public IdentifierTraceContext(Boolean existMultiTable,
            Set<IdentifierExpression> hasTracedIdentifier,
            Map<String, Set<IdentifierExpression>> allIdentifierExp,
            IMetaFetcher metaFetcher,
            BaseParserContext parserContext,
            Boolean traceSuccess) {
        // The set and map are stored by reference, so holders that share them see each other's
        // additions.
        this.existMultiTable = existMultiTable;
        this.hasTracedIdentifier = hasTracedIdentifier;
        this.allTracedIdentifierExp = allIdentifierExp;
        this.metaFetcher = metaFetcher;
        this.parserContext = parserContext;
        this.traceSuccess = traceSuccess;
    }
}
