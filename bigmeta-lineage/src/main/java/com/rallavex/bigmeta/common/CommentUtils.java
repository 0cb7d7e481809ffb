package com.rallavex.bigmeta.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *sql中注释的解析工具
 */
public class CommentUtils {

    /**
     * 去掉sql中的注释内容
     * @param sql
     * @return
     */
    public static String removeComment(String sql){
        // Scans for "--" and treats the comment as ending at the next line break, or at the end of
        // the text, taking the whitespace run after it. Example: in "a --x y\n  b" the span from
        // index 2 to 10, "--x y\n  ", becomes one space, giving "a  b".
        char[] chars = sql.toCharArray();

        Boolean commentStart = false;
        Boolean lastIsDash = false;

        int commentStartIndex = 0;
        //<commentStart,commentEnd>
        Map<Integer,Integer> indexMap = new HashMap<>();
        for(int index = 0;index<chars.length;index++){
            char item = chars[index];

            if(item == '-' && !commentStart){
                if(lastIsDash){
                    commentStart = true;
                    // The recorded start is the first of the two dashes.
                    commentStartIndex = index-1;
                }else{
                    lastIsDash = true;
                }
            }else if((item == '\n' || item == '\r')&&commentStart){
                // At the line break, find the next non-whitespace character and record its index
                int nextNotTrimIndex = getNextNotTrimChar(index,chars);

                // Keyed by start index; the end is exclusive and points at the next non-whitespace
                // character or at the text length.
                indexMap.put(commentStartIndex,nextNotTrimIndex);

                lastIsDash = false;
                commentStart = false;
                commentStartIndex = 0;

                //避免遗漏正好是全是空白的行注释，比如说 "--   "
                index--;
            }else if(!commentStart){
                lastIsDash = false;
            }
        }

        // A comment running to the end of the text has no line break after it.
        if(commentStart){
            indexMap.put(commentStartIndex,chars.length);
        }

        List<String> comments = new ArrayList<>();

        for(Integer start : indexMap.keySet()){
            Integer end = indexMap.get(start);

            String sub = sql.substring(start,end);
            comments.add(sub);
        }

        // String.replace swaps every occurrence of each comment text, not only the recorded span.
        for(String comment:comments){
            sql = sql.replace(comment," ");
        }

        return sql;
    }

    private static int getNextNotTrimChar(int index, char[] chars) {
        while(index<chars.length){
            if(!isSpaceChar(chars[index])) break;

            index++ ;
        }

        return index;
    }

    /**
     * Counts Unicode space separators and Java whitespace, so tabs and line breaks both end a
     * comment.
     */
    private static Boolean isSpaceChar(char ch){
        if(Character.isSpaceChar(ch)) return true;
        if( ch == '\t') return true;
        if(Character.isWhitespace(ch)) return true;

        return false;
    }
}
