/*
 * Maps join keyword text to a join kind and gives, for each kind, the master or slave role of the
 * left and right table in that order. match lowercases its input and checks each constant's text
 * set in declaration order, returning null when none contains it.
 */
package com.rallavex.bigmeta.parse.enums;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public enum JoinType {
    INNER_JOIN(ImmutableSet.of("innerjoin", "join", "inner"),
            ImmutableList.of(JoinLocationRole.JOIN_MASTER, JoinLocationRole.JOIN_MASTER)),

    LEFT_SEMI_JOIN(ImmutableSet.of("leftsemijoin", "leftsemi"),
            ImmutableList.of(JoinLocationRole.JOIN_MASTER, JoinLocationRole.JOIN_SLAVE)),

    LEFT_JOIN(ImmutableSet.of("leftouterjoin", "leftouter", "leftjoin", "left"),
            ImmutableList.of(JoinLocationRole.JOIN_MASTER, JoinLocationRole.JOIN_SLAVE)),

    /**
     * Mirrors LEFT_JOIN: here the right table is master and the left is slave.
     */
    RIGHT_JOIN(ImmutableSet.of("rightouterjoin", "rightouter", "rightjoin", "right"),
            ImmutableList.of(JoinLocationRole.JOIN_SLAVE, JoinLocationRole.JOIN_MASTER)),

    FULL_JOIN(ImmutableSet.of("fullouterjoin", "fullouter", "fulljoin", "full"),
            ImmutableList.of(JoinLocationRole.JOIN_MASTER, JoinLocationRole.JOIN_MASTER)),

    /**
     * Both "," and "comma" map here, so an implicit comma join resolves to CROSS_JOIN.
     */
    CROSS_JOIN(ImmutableSet.of("crossjoin", "cross", ",", "comma"),
            ImmutableList.of(JoinLocationRole.JOIN_MASTER, JoinLocationRole.JOIN_MASTER));

    /**
     * the text set for matched.
     */
    private final Set<String> matchedTextSet;
    /**
     * The sets hold space-free forms, so "LEFTOUTER" becomes "leftouter" and returns LEFT_JOIN,
     * while "LEFT OUTER" with a space returns null; a null argument throws NullPointerException.
     */
    public static JoinType match(String joinText) {
        String matchedText = joinText.toLowerCase(Locale.ROOT);
        for (JoinType joinType : JoinType.values()) {
            if (joinType.getMatchedTextSet().contains(matchedText)) {
                return joinType;
            }
        }
        return null;
    }

    /**
     * the join role list in left to right initialization order.
     */
    private final List<JoinLocationRole> joinLocationRoleList;

    JoinType(Set<String> matchedText, List<JoinLocationRole> joinLocationRoleList) {
        this.matchedTextSet = matchedText;
        this.joinLocationRoleList = joinLocationRoleList;
    }

    public Set<String> getMatchedTextSet() {
        return matchedTextSet;
    }

    public List<JoinLocationRole> getJoinLocationRoleList() {
        return joinLocationRoleList;
    }
}
