package scratch;

import com.rallavex.bigmeta.parse.AstUtils;
import com.rallavex.bigmeta.parse.build.context.BaseParserContext;
import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.enums.SqlParserType;
import com.rallavex.bigmeta.parse.meta.DefaultMetaFetcher;
import com.rallavex.bigmeta.parse.model.ParserOptions;
import org.junit.jupiter.api.Test;

class HiveScratch3Test {
    @Test
    void run() throws Exception {
        AstUtils.initBigParser(new DefaultMetaFetcher());
        String[] sqls = {"set hive.exec.dynamic.partition.mode=nonstrict", "drop table if exists db.x purge", "alter table t add if not exists partition (dt='1')", "add jar /x.jar", "truncate table t", "drop view v"};
        for (SqlDialect d : new SqlDialect[]{SqlDialect.HIVE, SqlDialect.SPARKSQL}) {
            for (String sql : sqls) {
                ParserOptions o = ParserOptions.builder().sqlDialect(d).sqlParserType(SqlParserType.ANTLR).contextDb("db").build();
                try {
                    BaseParserContext ctx = AstUtils.parseSql(sql, o);
                    System.out.println("RES " + d + " " + sql + " -> " + ctx.getBaseSchema().getSqlType() + " " + ctx.getExternalOutput().getOutputTableName());
                } catch (Throwable e) { System.out.println("RES " + d + " " + sql + " ERR " + e); }
            }
        }
    }
}
