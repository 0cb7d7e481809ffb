/*
 * Accepts a process entity only when every comma-separated entry of its functions property
 * appears, ignoring case, in a set built once from SimpleFunctionEnum as function^ followed by
 * each lowercased constant name.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.common.enums.SimpleFunctionEnum;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * 只包含简单函数转换的过程可以压缩
 */
@Component
public class SimpleFunctionProcessCompressRule implements ProcessCompressRule {

    private final Set<String> functionSet = Sets.newHashSet();

    public SimpleFunctionProcessCompressRule() {
        SimpleFunctionEnum[] simpleFunctionEnums = SimpleFunctionEnum.values();
        for (SimpleFunctionEnum simpleFunctionEnum : simpleFunctionEnums) {
            functionSet.add(String.format("function^%s", simpleFunctionEnum.name().toLowerCase(Locale.ROOT)));
        }
    }

    @Override
    public boolean test(EntityDefaultDO entityDefaultDO) {
        String functions = getJsonValue(entityDefaultDO, "functions");
        if (null == functions) {
            return false;
        }
        String[] functionArray = functions.split(ProcessCompressRule.SPLIT_STR);
        for (String function : functionArray) {
            // Entries are not trimmed, so " function^x" with a leading space fails; a blank
            // functions value splits into one blank entry and fails too.
            if (!functionSet.contains(function.toLowerCase(Locale.ROOT))) {
                return false;
            }
        }
        return true;
    }
}
