/*
 * Accepts a process entity for compression only when its functions property is exactly one entry
 * equal, ignoring case, to function^coalesce, and its expression property is non-blank and splits
 * on commas into at most two parts.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * sql的coalesce支持两个表达式这样的过程
 * coalesce(col1,col2)
 */
@Component
public class CoalesceProcessCompressRule implements ProcessCompressRule {

    @Override
    public boolean test(EntityDefaultDO entityDefaultDO) {
        String functions = getJsonValue(entityDefaultDO, "functions");
        if (null == functions) {
            return false;
        }
        String[] functionArray = functions.split(ProcessCompressRule.SPLIT_STR);
        if (functionArray.length > 1) {
            return false;
        }
        String function = functionArray[0];
        if (!function.equalsIgnoreCase("function^coalesce")) {
            return false;
        }
        String expression = getJsonValue(entityDefaultDO, "expression");
        if (StringUtils.isBlank(expression)) {
            return false;
        }
        String[] args = expression.split(ProcessCompressRule.SPLIT_STR);
        // For example, an expression of "a,b" gives 2 parts and passes, while "a,b,c" gives 3 and
        // fails.
        return args.length <= 2;
    }
}
