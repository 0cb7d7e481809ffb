/*
 * Classifies text by whether all of it matches a case-insensitive regular expression, given as the
 * config string. The synchronized init compiles the pattern lazily; execute reads the TEXT entry
 * and returns a map whose RESULT is the boolean match, and tryRun wraps raw strings into such maps
 * first.
 */
package com.rallavex.bigmeta.mining.classification.algorithm;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class RegularAlgorithm extends Algorithm{
    private final String regularText;
    private Pattern pattern;

    public RegularAlgorithm(AlgorithmType type, String regularText) {
        super(type, regularText);
        Preconditions.checkArgument(StringUtils.isNotBlank(regularText),
                "regularText can not be empty");
        this.type = AlgorithmType.REGULAR;
        this.regularText = regularText;
    }

    @Override
    public synchronized void init() {
        if (!isInit) {
            pattern = Pattern.compile(regularText,Pattern.CASE_INSENSITIVE);
            isInit = true;
        }
    }


    @Override
    public List<Map<String, Object>> batchExecute(List<Map<String, Object>> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        // Each map must hold a non-null TEXT, or the check in getTextFromJson throws.
        return params.stream().map(this::execute).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> tryRun(Object ... args) {
        try {
            Checker.check(
                    args != null && args.length >= 1, SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "regular params must a string,yours is:" + (args == null ? "null" : JSON.toJSONString(args)));
            List<Map<String, Object>> paramsList = new ArrayList<>(args.length);
            List<Map<String, Object>> resultList = new ArrayList<>(args.length);
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                // Non-string arguments are rejected here, but the catch below rewraps that error
                // with the pattern as its argument.
                if (!(arg instanceof String)) {
                    throw new BigMetaException(MiningErrorCode.REGULAR_TEXT_ERROR_1, JSON.toJSONString(arg));
                }
                // Each string becomes a single-entry TEXT map, the same shape execute expects.
                paramsList.add(ImmutableMap.of("TEXT", arg));
            }
            for (Map<String, Object> param : paramsList) {
                final Map<String, Object> resultItem = execute(param);
                // Echoes the input map into the result so callers can pair each answer with its
                // text.
                resultItem.put("param", param);
                resultList.add(resultItem);
            }
            return resultList;
        } catch (Exception e) {
            throw new BigMetaException(MiningErrorCode.REGULAR_TEXT_ERROR_1, e, config);
        }
    }

    @Override
    public void check() {
        // Compiles the config string only to surface syntax errors as PatternSyntaxException; the
        // result is discarded and init still compiles its own copy.
        Pattern.compile(config, Pattern.CASE_INSENSITIVE);
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> param) {
        init();
        String text = getTextFromJson(param);
        // matches() needs the entire text to match, not a substring: the pattern \d+ gives true
        // for 123 but false for a123.
        final boolean matches = pattern.matcher(text).matches();
        return MapUtil.of("RESULT", matches);
    }

    private String getTextFromJson(Map<String, Object> param) {
        // A missing or null TEXT fails this check; a non-String value fails the cast below with
        // ClassCastException.
        Checker.check(param.containsKey("TEXT") && param.get("TEXT") != null,
        MiningErrorCode.REGULAR_TEXT_CAN_NOT_EMPTY);
        return (String) param.get("TEXT");
    }

    public String getRegularText() {
        return regularText;
    }
}
