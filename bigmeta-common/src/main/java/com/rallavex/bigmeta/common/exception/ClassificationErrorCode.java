/*
 * Data classification error codes in group 16, from BIGMETA_16_0001 to 0010, covering rules, rule
 * sets, regexes, algorithm and spread configs and mappings.
 */
package com.rallavex.bigmeta.common.exception;

public enum ClassificationErrorCode implements BigMetaErrorCode {


    PRE_RULES_NON_EXISTENT("BIGMETA_16_0001"),
    CLASSIFICATION_RULE_CANNOT_BE_EMPTY("BIGMETA_16_0002"),
    CLASSIFICATION_MATCH_LOGIC_TYPE("BIGMETA_16_0003"),
    DATA_RULE_SET_TYPE_IS_EMPTY("BIGMETA_16_0004"),
    ALGORITHM_CONFIG_IS_EMPTY("BIGMETA_16_0005"),
    REGULAR_IS_EMPTY("BIGMETA_16_0006"),
    VALUE_RULE_SET_IS_EMPTY("BIGMETA_16_0007"),
    SPREAD_CONFIG_IS_EMPTY("BIGMETA_16_0008"),
    CLASSIFICATION_RULE_LEFT_PROPERTY_CANNOT_VALUE("BIGMETA_16_0009"),
    TIRE_GROUP_EXISTS_CLASSIFICATION_MAPPING("BIGMETA_16_0010")

    ;

    /**
     * Code string that BigMetaException uses as its message key; each constant gets its own value
     * through the constructor.
     */
    private final String code;

    @Override
    public String getCode() {
        return code;
    }

    ClassificationErrorCode(String code) {
        this.code = code;
    }
}
