/*
 * Relational operator "~=" that matches a whole String value against a regular expression,
 * compiling each distinct pattern text once per instance.
 */
package com.rallavex.bigmeta.mining.propagation.rule.operators;

import com.rallavex.bigmeta.mining.propagation.rule.api.RelationalOperator;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class MatchOperator implements RelationalOperator {

    /**
     * Keyed by pattern text. computeIfAbsent on this concurrent map compiles a key at most once,
     * and an invalid pattern throws without being cached.
     */
    private Map<String, Pattern> patternCache = new ConcurrentHashMap<>();

    @Override
    public String getOperation() {
        return "~=";
    }

    @Override
    public Class<?>[] getParameterTypes() {
        return new Class<?>[]{String.class, String.class};
    }

    @Override
    public boolean invoke(Object left, Object right) {
        Objects.requireNonNull(left, "match operator's value must not be null.");
        Objects.requireNonNull(right, "match operator's pattern must not be null.");

        String value = (String) left;
        String patternStr = (String) right;

        Pattern pattern = patternCache.computeIfAbsent(patternStr, k -> Pattern.compile(patternStr));
        // matches() needs the whole value to match: "abc" fails "ab" but passes "ab.*".
        return pattern.matcher(value).matches();
    }
}
