/*
 * Expands ${name} placeholders in a text from a map, one full pass at a time, until none remain.
 * Each pass replaces every match, and a value may itself contain placeholders for later passes.
 * MissingVariableException is raised for a value that names its own key and for more passes than
 * the map has keys.
 */
package com.rallavex.bigmeta.parse.util;

import com.rallavex.bigmeta.parse.exception.MissingVariableException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 替换变量值的工具
 *    注: text中的变量形如 ${zdy}，按 valueMap 中 zdy 对应的内容替换，替换结果中的变量会继续递归替换
 */
public class ReplaceVariableUtils {

    /**
     * The match is lazy, so the key runs only to the first }; ${a}${b} yields the keys a and b.
     */
    private static final String VARIABLE_PATTERN = "\\$\\{(.+?)\\}";
    private static final Pattern pattern = Pattern.compile(VARIABLE_PATTERN);

    private static final Logger logger = LoggerFactory.getLogger(ReplaceVariableUtils.class);

    public static String replaceVarValue(String text, Map<String, String> valueMap, boolean throwError){
        // A null map returns the text as given, placeholders included.
        if (Objects.isNull(valueMap)){
            return text;
        }
        return replaceVarValue(text, valueMap, throwError, 0);
    }

    private static String replaceVarValue(String text, Map<String, String> valueMap, boolean throwError, int depth){
        Matcher m = pattern.matcher(text);
        if (m.find()) {
            // More passes than keys means some key was reached through a chain back to itself.
            if (depth > valueMap.size()) {
                throw new MissingVariableException(m.group(1));
            }
            // reset rewinds the matcher, because the find above has already moved it past the
            // first placeholder, and without it the pass would skip that placeholder.
            return replaceVarValue(replaceVarValue(valueMap, m.reset(), throwError), valueMap, throwError, depth + 1);
        }
        return text;
    }

    public static String replaceVarValue(Map<String, String> valueMap, Matcher m, boolean throwError){

        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1);
            String value = valueMap.get(key);
            if (value != null) {
                checkNotSelfReferencing(key, value);
                // quoteReplacement keeps $ and \ in a value literal instead of reading them as
                // group references.
                m.appendReplacement(sb, Matcher.quoteReplacement(value));
            }else if(throwError){
                throw new MissingVariableException(key);
            }else {
                LogUtils.warn(logger, "[MISSING VARIABLE] variable key : " + key);
                // When not throwing, the placeholder is replaced by its bare key, so ${x} becomes
                // x and later passes have nothing left to expand there.
                m.appendReplacement(sb, Matcher.quoteReplacement(key));
            }
        }
        m.appendTail(sb);
        return sb.toString();
    }


    /**
     * 判断 原本的变量key 是不是在 value里面被替换进来了
     * @param key  变量key名
     * @param value  变量替换的内容
     */
    public static void checkNotSelfReferencing(String key, String value){
        Matcher m = pattern.matcher(value);
        while (m.find()) {
            // Only a value that names its own key directly, such as a = ${a}, is caught here;
            // longer cycles such as a = ${b}, b = ${a} are stopped by the depth limit.
            if (key.equals(m.group(1))){
                throw new MissingVariableException(key);
            }
        }
    }


    /**
     * With this map, tableName4 resolves through tableName5 and tableName6 over three passes, and
     * the program prints CREATE TABLE t1.t2t2_t3_t6t3.
     */
    public static void main(String[] args) {
        Map<String,String> valueMap = new HashMap<>(8);
        valueMap.put("tableName1","t1");
        valueMap.put("tableName2","t2");
        valueMap.put("tableName3","t3");
        valueMap.put("tableName4","${tableName5}");
        valueMap.put("tableName5","${tableName6}");
        valueMap.put("tableName6","t6");
        String sql = "CREATE TABLE ${tableName1}.${tableName2}${tableName2}_${tableName3}_${tableName4}${tableName3}";
        System.out.println(ReplaceVariableUtils.replaceVarValue(sql, valueMap, false));
    }
}
