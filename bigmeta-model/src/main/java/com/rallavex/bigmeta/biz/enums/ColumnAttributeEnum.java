/*
 * Lists the column attribute keys, each constant carrying the camel-case string that getCode
 * returns for use as the attribute name.
 */
package com.rallavex.bigmeta.biz.enums;

public enum ColumnAttributeEnum {
    GUID("guid"),
    NAME("name"),
    DISPLAY_NAME("displayName"),
    DESCRIPTION("description"),
    VERSION("version"),
    DATA_TYPE("dataType"),
    DATA_LENGTH("dataLength"),
    PRECISION("precision"),
    SCALE("scale"),
    POSITION("position"),
    CALIBER_EXPRESSION("caliberExpression"),
    CALIBER_SQL("caliberSql"),
    CALIBER_FUNCTION("caliberFunction"),
    TABLE_GUID("tableGuid"),
    TAG_LABELS("tagLabels"),
    SRC_SYS_UPDATE_TIME("srcSysUpdateTime"),
    COLLECT_START_TIME("collectStartTime"),
    IS_PARTITION("isPartition");

    /**
     * Differs from the constant name in case and underscores, e.g. DATA_LENGTH holds "dataLength".
     */
    private final String code;

    ColumnAttributeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
