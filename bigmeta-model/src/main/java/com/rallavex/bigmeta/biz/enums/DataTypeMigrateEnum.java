/*
 * Reduces a database column type name to one of eight migration categories. getInstance normalizes
 * the raw type string, resolves it to a SourceTypeEnum and hands that to convert. convert looks
 * the type up in the fixed immutable TYPE_MAPPING table, and any source type not listed there
 * becomes TEXT. The grouping is coarse: TIME and ENUM become TEXT, BIT becomes BOOL, FLOAT and
 * REAL become DOUBLE, and STRUCT becomes JSON.
 */
package com.rallavex.bigmeta.biz.enums;

import com.rallavex.bcs.db.engine.constants.SourceTypeEnum;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public enum DataTypeMigrateEnum {
    TEXT,
    DATE,
    DATE_TIME,
    DECIMAL,
    DOUBLE,
    BOOL,
    INT,
    JSON;

    /**
     * type mapping
     *
     * TEXT
     *      CHAR("Char"),
     *     ENUM("Enum"),
     *     LONG_VARCHAR("LONG VARCHAR"),
     *     SET("Set"),
     *     VARCHAR("Varchar"),
     *     TIME("Time"),
     * DATE
     *     DATE("Date"),
     * DATE_TIME
     *     DATETIME("DateTime"),
     *     TIMESTAMP("TIMESTAMP"),
     * DECIMAL
     *     DECIMAL("Decimal"),
     *     DECIMAL_UNSIGNED("DECIMAL UNSIGNED"),
     *     NUMERIC("NUMERIC"),
     * DOUBLE
     *     DOUBLE("DOUBLE"),
     *     DOUBLE_PRECISION("Double Precision"),
     *     FLOAT("FLOAT"),
     *     REAL("REAL"),
     * INT
     *     BIGINT("BIGINT"),
     *     BIGINT_UNSIGNED("BIGINT UNSIGNED"),
     *     INT("INT"),
     *     INT_UNSIGNED("INT UNSIGNED"),
     *     INTEGER("INTEGER"),
     *     INTEGER_UNSIGNED("INTEGER UNSIGNED"),
     *     MEDIUMINT("MEDIUMINT"),
     *     MEDIUMINT_UNSIGNED("MEDIUMINT UNSIGNED"),
     *     SMALLINT("SMALLINT"),
     *     SMALLINT_UNSIGNED("SMALLINT UNSIGNED"),
     *     TINYINT("TinyInt"),
     *     TINYINT_UNSIGNED("TINYINT UNSIGNED"),
     * BOOL
     *     BOOL("BOOL"),
     *     BIT("BIT"),
     *     BOOLEAN("BOOLEAN"),
     * JSON
     *     STRUCT
     */
    static final Map<SourceTypeEnum, DataTypeMigrateEnum> TYPE_MAPPING = ImmutableMap.<SourceTypeEnum, DataTypeMigrateEnum>builder()
            .put(SourceTypeEnum.BOOL, DataTypeMigrateEnum.BOOL)
            .put(SourceTypeEnum.BIT, DataTypeMigrateEnum.BOOL)
            .put(SourceTypeEnum.BOOLEAN, DataTypeMigrateEnum.BOOL)
            .put(SourceTypeEnum.BIGINT, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.BIGINT_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.INT, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.INT_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.INTEGER, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.INTEGER_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.MEDIUMINT, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.MEDIUMINT_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.SMALLINT, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.SMALLINT_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.TINYINT, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.TINYINT_UNSIGNED, DataTypeMigrateEnum.INT)
            .put(SourceTypeEnum.CHAR, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.ENUM, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.LONG_VARCHAR, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.SET, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.VARCHAR, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.TIME, DataTypeMigrateEnum.TEXT)
            .put(SourceTypeEnum.DATE, DataTypeMigrateEnum.DATE)
            .put(SourceTypeEnum.DATETIME, DataTypeMigrateEnum.DATE_TIME)
            .put(SourceTypeEnum.TIMESTAMP, DataTypeMigrateEnum.DATE_TIME)
            .put(SourceTypeEnum.DECIMAL_UNSIGNED, DataTypeMigrateEnum.DECIMAL)
            .put(SourceTypeEnum.DECIMAL, DataTypeMigrateEnum.DECIMAL)
            .put(SourceTypeEnum.NUMERIC, DataTypeMigrateEnum.DECIMAL)
            .put(SourceTypeEnum.DOUBLE, DataTypeMigrateEnum.DOUBLE)
            .put(SourceTypeEnum.DOUBLE_PRECISION, DataTypeMigrateEnum.DOUBLE)
            .put(SourceTypeEnum.FLOAT, DataTypeMigrateEnum.DOUBLE)
            .put(SourceTypeEnum.REAL, DataTypeMigrateEnum.DOUBLE)
            .put(SourceTypeEnum.STRUCT, DataTypeMigrateEnum.JSON)
            .build();


    /**
     * Normalizes in a fixed order: remove every space, cut at the first parenthesis, then
     * upper-case. For example, "decimal(10,2) unsigned" becomes "decimal(10,2)unsigned", then
     * "decimal", then "DECIMAL", and maps to DECIMAL. Because spaces are removed first, multi-word
     * names such as "DOUBLE PRECISION" reach SourceTypeEnum.getInstance as "DOUBLEPRECISION".
     */
    public static DataTypeMigrateEnum getInstance(String type) {
        // This check runs before replace, which would throw NullPointerException on a null type.
        // The non-blank condition is passed to Checker.check with PARAMS_CHECK_ERROR_1.
        Checker.check(StringUtils.isNotBlank(type), SystemErrorCode.PARAMS_CHECK_ERROR_1);
        type = type.replace(" ", "");
        Checker.check(StringUtils.isNotBlank(type), SystemErrorCode.PARAMS_CHECK_ERROR_1);

        // strip length/precision arguments, e.g. DECIMAL(10,2) -> DECIMAL
        if (type.contains("(") ) {
            // Only the text before the first "(" is kept, so anything after the closing
            // parenthesis, such as an UNSIGNED suffix, is dropped too.
            type = type.substring(0, type.indexOf("("));
        }
        // Upper-casing lets lower- or mixed-case input such as "varchar" resolve the same way as
        // "VARCHAR".
        return convert(SourceTypeEnum.getInstance(type.toUpperCase()));

    }

    public static DataTypeMigrateEnum convert(SourceTypeEnum sourceTypeEnum) {
        // Returns the TYPE_MAPPING entry for the source type; types with no entry fall back to
        // TEXT rather than failing.
        return TYPE_MAPPING.getOrDefault(sourceTypeEnum, TEXT);
    }
}
