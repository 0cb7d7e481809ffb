package com.rallavex.bigmeta.parse.build.antlr;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.trace.OriginalColumn;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.meta.DefaultMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;

/**
 * What the dialect parser tests share: the parser factory over the default metadata fetcher, the
 * options they parse with and the column lineage they check.
 */
public abstract class AntlrParserTestBase {

    @BeforeAll
    static void initParser() {
        AstUtils.initBigParser(new DefaultMetaFetcher());
    }

    protected static ParserOptions options(SqlDialect dialect, String contextDb, Map<String, List<String>> preMetadata) {
        return ParserOptions.builder()
                .sqlDialect(dialect)
                .sqlParserType(SqlParserType.ANTLR)
                .contextDb(contextDb)
                .preMetadata(preMetadata)
                .build();
    }

    /**
     * target column -> the source columns it is computed from
     */
    protected static Map<String, Set<String>> lineage(BaseScope scope) {
        Map<String, Set<String>> lineage = new TreeMap<>();
        scope.getHoldColumns().cellSet().forEach(cell -> lineage.put(cell.getColumnKey(),
                cell.getValue().getMergedOriginalList().stream().map(OriginalColumn::getColumnFullGuid).collect(Collectors.toSet())));
        return lineage;
    }
}
