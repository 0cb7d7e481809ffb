/*
 * Wraps one parse result and its context so converting that result into entity data can run as a
 * Callable task, for example on an executor. The constructor only stores references. call() passes
 * them to the lineage entity converter with no SQL id and the final flag false.
 */
package com.rallavex.bigmeta;

import com.rallavex.bigmeta.common.Result;
import com.rallavex.bigmeta.convert.LineageEntityConvert;
import com.rallavex.bigmeta.convert.model.EntityData;
import com.rallavex.bigmeta.lineage.model.SqlParseResult;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import java.util.List;
import java.util.concurrent.Callable;

public class LineageEntityThread implements Callable<List<EntityData>> {

    private Result<SqlParseResult> result;
    private String datasourceName;
    private ParserOptions parserOptions;
    private Long srcSysUpdateTime;
    private Long collectTime;

    public LineageEntityThread(Result<SqlParseResult> result, String datasourceName, ParserOptions parserOptions,
                               Long srcSysUpdateTime, Long collectTime) {
        this.result = result;
        this.datasourceName = datasourceName;
        this.parserOptions = parserOptions;
        this.srcSysUpdateTime = srcSysUpdateTime;
        this.collectTime = collectTime;
    }

    @Override
    public List<EntityData> call() throws Exception {
        // result.getContent() is read only when the task runs, so a null result makes call() throw
        // rather than the constructor.
        return LineageEntityConvert
                .convertLineageEntityData(null, result.getContent(), datasourceName, parserOptions,
                        srcSysUpdateTime, collectTime, false);
    }
}
