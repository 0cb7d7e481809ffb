package com.rallavex.bigmeta.parse.build.context;

import com.rallavex.bigmeta.parse.ast.schema.BaseSchema;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.handler.IReWriteHandler;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Description parser context
 *
 */
@Data
@EqualsAndHashCode(callSuper = false)
public abstract class BaseParserContext implements IReWriteHandler {
    /**
     * external input
     */
    private final ExternalInput externalInput = new ExternalInput();

    /**
     * external output
     */
    private final ExternalOutput externalOutput = new ExternalOutput();

    /**
     * root scope
     */
    private BaseScope rootScope;

    /**
     * meta
     */
    private BaseSchema baseSchema;

    /**
     * parser options
     */
    private ParserOptions parserOptions;

    /**
     * sql
     */
    private String sql;

    /**
     * with cte part
     */
    private String withCtePart;

    /**
     * is output table overwrite
     */
    private boolean isOverwriteOutputTable = false;
}
