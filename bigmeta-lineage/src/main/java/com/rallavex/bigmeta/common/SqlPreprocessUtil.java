package com.rallavex.bigmeta.common;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SqlPreprocessUtil {

    public static String removeComment(String rawSql) {
        StringBuilder res = new StringBuilder();
        try {
            // Going through a UTF-8 byte stream lets readLine split on "\n", "\r" or "\r\n" alike.
            BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(rawSql.getBytes(
                    StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
            String linestr;
            // Both flags mean "inside an unclosed block comment" and are cleared the same way;
            // only the opening form that set them differs.
            boolean isOneSkip = false;
            boolean isDoubleSkip = false;
            while ((linestr = br.readLine()) != null) {
                // While inside a comment the line is tested trimmed, so the closing marker must
                // be the line's last non-blank characters.
                if (isOneSkip) {
                    if (linestr.trim().endsWith("*/")) {
                        isOneSkip = false;
                    }
                    continue;
                }

                if (isDoubleSkip) {
                    if (linestr.trim().endsWith("*/")) {
                        isDoubleSkip = false;
                    }
                    continue;
                }


                // Trimming first lets indented markers match the startsWith tests below, and
                // strips indentation from every kept line.
                linestr = linestr.trim();

                // Lines opening with a backslash or "--" are dropped entirely.
                if (linestr.startsWith("\\") || linestr.startsWith("--")) {

                } else if (linestr.startsWith("/**")) {
                    if (!linestr.endsWith("*/")) {
                        isDoubleSkip = true;
                    }

                } else if (linestr.startsWith("/*")) {
                    if (!linestr.endsWith("*/")) {
                        isOneSkip = true;
                    }
                } else if (linestr.contains("/*")) {
                    String kept = linestr.replaceAll("/\\*.*?\\*/", " ");
                    int open = kept.indexOf("/*");
                    int dash = kept.indexOf("--");
                    if (open >= 0 && (dash < 0 || open < dash)) {
                        isOneSkip = true;
                        kept = kept.substring(0, open);
                    }
                    res.append(kept).append(" \n");
                } else if (linestr.contains("--")) {
                    // Keeps the text before the first "--". Example: "A.rpt_no    --note" keeps
                    // "A.rpt_no    ".
                    res.append(linestr.split("--")[0]).append(" \n");
                } else {
                    // The trailing space keeps tokens on adjacent lines apart; a blank line yields
                    // just " \n".
                    res.append(linestr).append(" \n");
                }
            }
            br.close();
        } catch (Exception e) {
            // Any failure surfaces as an unchecked exception without the original cause.
            throw new RuntimeException("Failed to remove comment of sql");
        }
        return res.toString();
    }

    /**
     * Runs two sample scripts through removeComment and prints the results.
     */
    public static void main(String[] args) {
        String sql1 = "--/**作业SQL语句说明*****************************************************/\n" +
                "\n" +
                "--Request 1 Start+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" +
                "\n" +
                "/** 语句 1 功能描述： (自定义序号: 1) 111111 **/\n" +
                " insert into dst_db1.dst_table1(dst_col1, dst_col2) /* 条线管理成本（实际成本） */\n" +
                "select /* 条线管理成本（实际成本） */\n" +
                "  table1_alas2.col1_alas as col1_to, /* 条线管理成本（实际成本） */\n" +
                "  table1_alas2.col2_alas * 1000 as col2_to /* 条线管理成本（实际成本） */\n" +
                "from /* 条线管理成本（实际成本） */\n" +
                "  (\n" +
                "    select \n" +
                "      table1_alas1.col1 as col1_alas, /* 条线管理成本（实际成本） */\n" +
                "      - table1_alas1.col2 as col2_alas \n" +
                "    from \n" +
                "      src_db1.table1 table1_alas1 \n" +
                "    where \n" +
                "      table1_alas1.dt > '20210101'\n" +
                "  ) table1_alas2 \n" +
                "  left join src_db2.table2 on table1_alas2.col1_alas = table2.id \n" +
                "where \n" +
                "  table2.name = 'demoUser' /* 条线管理成本（实际成本） */";

        // Exercises lines made only of dashes, trailing "--" comments, tab indentation and blank
        // lines.
        String sql2 = "------ 口径简化 step1：第一层直观口径逻辑还原，这里包含有内部的临时表；为方便人员阅读，还带有业务限定词或者维度信息\n" +
                "\n" +
                "SELECT\n" +
                "      A.rpt_no    --报案号\n" +
                "     ,A.case_tms  --赔付次数\n" +
                "\t ,A.chnl_no   --通道号\n" +
                "\t ,A.CHNL_TYPE_CODE  --通道类型代码\n" +
                "\t ,A.LOSS_OBJ_NO   --损失对象号\n" +
                "\t ,A.is_del   --是否删除\n" +
                "\n" +
                "\t ,A.ltst_esti_pay_amt    --最新未决赔款金额\n" +
                "    \n" +
                "\tFROM ${database}.DWD_CLM_STL_CHNL_ESTI_DETL_DF A\n" +
                "\tLEFT JOIN DWD_CLM_STL_CHNL_ESTI_DETL_DF_TMP B\n" +
                "\tON A.rpt_no=B.rpt_no AND A.case_tms=B.case_tms AND A.chnl_no=B.chnl_no\n" +
                "\tWHERE A.part_dt='${IncSub1Day}' and B.rpt_no IS NULL AND B.case_tms IS NULL AND B.chnl_no IS NULL\n" +
                " UNION ALL\n" +
                " SELECT\n" +
                "         C.rpt_no   --报案号\n" +
                "\t\t,C.case_tms --赔付次数\n" +
                "\t\t,C.chn1_no --通道号\n" +
                "\t\t,C.CHNL_TYPE_CODE --通道类型代码\n" +
                "\t\t,C.LOSS_OBJ_NO --损失对象号\n" +
                "\t\t,C.is_del --是否删除\n" +
                "\n" +
                "\t\t,C.ltst_esti_pay_amt --最新未决赔款金额\n" +
                "\t\t\n" +
                "FROM DWD_CLM_SYL_CHNL_ESTI_DETL_DF_TMP C";

        System.out.println(removeComment(sql1));

        System.out.println(removeComment(sql2));
    }
}
