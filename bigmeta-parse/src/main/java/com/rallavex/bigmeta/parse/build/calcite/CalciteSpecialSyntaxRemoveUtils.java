/*
 * Rewrites SQL text with regular expressions in a fixed order before Calcite parsing. It removes
 * BOTH ' ' FROM, drops ASYMMETRIC after BETWEEN, turns OFFSET ... FETCH NEXT ... ROWS ONLY into
 * LIMIT offset,count and a lone FETCH NEXT n ROWS ONLY into LIMIT n. If the text starts with
 * EXISTS, the rest is wrapped in parentheses. Only the EXISTS check ignores case; the other
 * patterns match uppercase keywords only.
 */
package com.rallavex.bigmeta.parse.build.calcite;

import com.rallavex.bigmeta.parse.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalciteSpecialSyntaxRemoveUtils {
    private static Pattern FETCH_SYNTAX_PATTERN = Pattern.compile("FETCH\\s+NEXT\\s+\\d+\\s+ROWS\\s+ONLY");
    // OFFSET 4 ROWS FETCH NEXT 999 ROWS ONLY
    private static Pattern FETCH_OFFSET_SYNTAX_PATTERN = Pattern.compile("OFFSET\\s+\\d+\\s+ROWS\\s+FETCH\\s+NEXT\\s+\\d+\\s+ROWS\\s+ONLY");
    private static Pattern BOTH_FROM_PATTERN = Pattern.compile("BOTH ' ' FROM");
    private static Pattern BETWEEN_PATTERN = Pattern.compile("BETWEEN ASYMMETRIC ");
    private static Pattern FETCH_LIMIT_PATTERN = Pattern.compile("(\\d+)");
    private static Pattern EXISTS_PATTERN = Pattern.compile("EXISTS", Pattern.CASE_INSENSITIVE);

    public static String removeSpecialSynax(String text) {
        Matcher fetchMatcher = FETCH_SYNTAX_PATTERN.matcher(text);
        // Every matcher scans the original input, so the loops below find snippets in the
        // unmodified text and then replace each snippet everywhere in the current text with
        // String.replace.
        Matcher fetchOffsetMatcher = FETCH_OFFSET_SYNTAX_PATTERN.matcher(text);
        Matcher bothFromMatcher = BOTH_FROM_PATTERN.matcher(text);
        Matcher betweenMatcher = BETWEEN_PATTERN.matcher(text);

        while (bothFromMatcher.find()) {
            String key = bothFromMatcher.group();
            text = text.replace(key, "");
        }

        while (betweenMatcher.find()) {
            String key = betweenMatcher.group();
            text = text.replace(key, "BETWEEN ");
        }

        while (fetchOffsetMatcher.find()) {
            String key = fetchOffsetMatcher.group();
            Matcher limitNumberMatcher = FETCH_LIMIT_PATTERN.matcher(key);
            List<String> limitNumbers = new ArrayList<>();

            while (limitNumberMatcher.find()) {
                String limit = limitNumberMatcher.group();
                limitNumbers.add(limit);
            }

            if (limitNumbers.size() != 2) {
                LogUtils.calcite("limit synax error");
                throw new UnsupportedOperationException();
            }

            // For OFFSET 4 ROWS FETCH NEXT 999 ROWS ONLY, the digit runs are [4, 999], so the
            // snippet becomes LIMIT 4,999.
            text = text.replace(key, "LIMIT " + limitNumbers.get(0) + "," + limitNumbers.get(1));
        }

        // This runs after the OFFSET form has been rewritten, so a FETCH NEXT found inside an
        // already-converted OFFSET snippet no longer occurs in text and its replace changes
        // nothing.
        while (fetchMatcher.find()) {
            String key = fetchMatcher.group();
            Matcher limitNumberMatcher = FETCH_LIMIT_PATTERN.matcher(key);

            // A FETCH NEXT snippet holds one number, so FETCH NEXT 10 ROWS ONLY becomes LIMIT 10
            // in a single pass of this loop.
            while (limitNumberMatcher.find()) {
                String limit = limitNumberMatcher.group();
                text = text.replace(key, "LIMIT " + limit);
            }
        }

        // Only the first six characters are tested, so leading whitespace prevents a match. For
        // example, "exists select 1" becomes "exists ( select 1)".
        if (text.length() > 7) {
            String startStr = text.substring(0, 6);
            Matcher existMatcher = EXISTS_PATTERN.matcher(startStr);
            if (existMatcher.find()) {
                text = startStr + " (" + text.substring(6) + ")";
            }
        }


        return text;
    }
}
