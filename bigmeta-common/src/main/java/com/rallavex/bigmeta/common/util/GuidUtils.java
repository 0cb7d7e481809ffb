/*
 * Builds, cuts and parses dot-separated guids for metadata entities, in the order datasource type,
 * datasource, database, one or more schema segments, table and column; a segment that itself holds
 * dots is wrapped in backticks. The get...By... methods shorten a guid by cutting at string
 * positions, and drop a trailing backtick-quoted segment together with the dot before it.
 * parseGuid instead runs preProcess to hide quoted dots behind a placeholder, splits on dots, and
 * restores the dots with postProcess. It then rejects blank segments and pops segments off the end
 * with popLastItem into a DbGuidEntity, reading further for deeper DbEntityTypeEnum values.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.Data;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.util.Asserts;

public class GuidUtils {

    /**
     * String.split takes a regex, so the dot is escaped; an unescaped "." would match every
     * character and leave no segments.
     */
    private static final String SPLIT_STR = "\\.";

    private static final String GUID_SEPARATOR = ".";

    private static final String ACCENT_MARK = "`";

    /**
     * Stands in for a dot inside a backtick-quoted segment between preProcess and postProcess, so
     * that split does not cut that segment apart.
     */
    private static final String DOT_WITH_SINGLE_QUOTA_PLACEHOLDER = "@**@";


    /**
     * Drops the last segment, e.g. "database.ds.db.s.t.c" gives "database.ds.db.s.t". If the guid
     * holds no dot, lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
     */
    public static String getTableGuidByColumnGuid(String columnGuid) {
        String tableGuid;
        if (columnGuid.contains(ACCENT_MARK)) {
            //字段名称中含有.号则反引号为 linux``hpk``11.``c1
            //字段名称中含有.号则反引号为 linux``hpk``.p12.fs.1``c1
            if (columnGuid.lastIndexOf(ACCENT_MARK) + 1 == columnGuid.length()) {
                //表示是最后一个guid带.的
                int indexNumber = columnGuid.lastIndexOf(ACCENT_MARK, columnGuid.lastIndexOf(ACCENT_MARK) - 1);
                // indexNumber is the opening backtick of the trailing quoted segment, and minus
                // one also drops its dot, e.g. "database.ds.db.s.t.`c.1`" gives
                // "database.ds.db.s.t".
                tableGuid = columnGuid.substring(0, indexNumber - 1);
            } else {
                // Otherwise the column is unquoted and holds no dot, so cut at the last dot and
                // keep any quoted segments before it.
                tableGuid = columnGuid.substring(0, columnGuid.lastIndexOf(GUID_SEPARATOR));
            }
        } else {
            tableGuid = columnGuid.substring(0, columnGuid.lastIndexOf(GUID_SEPARATOR));
        }
        return tableGuid;
    }

    /**
     * A quoted guid is cut before its first backtick and the dot ahead of it, so
     * "database.ds.`d.b`" gives "database.ds"; otherwise "database.ds.db" gives "database.ds".
     */
    public static String getDatasourceByDatabase(String databaseGuid) {
        if (databaseGuid.contains(ACCENT_MARK)) {
            return databaseGuid.substring(0, databaseGuid.indexOf(ACCENT_MARK) - 1);
        }
        return databaseGuid.substring(0, databaseGuid.lastIndexOf(GUID_SEPARATOR));
    }

    /**
     * 预处理字符串，把带点的''号的中间的点替换掉，这样就不影响后续的分割
     */
    private static String preProcess(String guid) {
        String database = DatasourceTypeEnum.DATABASE.name().toLowerCase(Locale.ROOT);
        // Asserts.check throws IllegalStateException for an empty guid or one not starting with
        // the lowercase name "database".
        Asserts.check(StringUtils.isNotEmpty(guid) && guid.startsWith(database), "%s is not a valid guid", guid);
        // Each pass takes the first backtick pair and replaces every copy of it in the guid,
        // backticks included, so the loop ends once no backtick is left. For example
        // "database.ds.db.s.t.`c.1`" becomes "database.ds.db.s.t.c@**@1".
        while (guid.contains(ACCENT_MARK)) {
            String key, value;
            int index1 = guid.indexOf(ACCENT_MARK);

            //字段名称中含有.号则反引号为 linux``hpk``11.``c1
            //字段名称中含有.号则反引号为 linux``hpk``.p12.fs.1``c1
            int index2 = guid.indexOf(ACCENT_MARK, index1 + 1);
            key = guid.substring(index1, index2 + 1);
            String substringWithoutAccent = key.substring(1, key.length() - 1);
            value = substringWithoutAccent.replace(GUID_SEPARATOR, DOT_WITH_SINGLE_QUOTA_PLACEHOLDER);

            guid = guid.replace(key, value);
        }
        return guid;
    }

    /**
     * 构建字段的guid
     *
     * @param tableGuid  表的guid
     * @param columnName 字段名称
     * @return 字段guid
     */
    public static String buildColGuid(String tableGuid, String columnName) {
        // A blank table guid or column name yields null rather than a guid.
        if (StringUtils.isBlank(tableGuid) || StringUtils.isBlank(columnName)) {
            return null;
        }
        return tableGuid.concat(GUID_SEPARATOR).concat(columnName);
    }

    /**
     * 解析guid带字典.的问题
     *
     * @param dbEntityType 实体类型
     */
    public static DbGuidEntity parseGuid(String guid, DbEntityTypeEnum dbEntityType) {
        // Quoted dots must be hidden before the split, and postProcess restores them in each
        // segment afterwards.
        guid = preProcess(guid);
        String[] guidSplitResult = guid.split(SPLIT_STR);
        List<String> guidSplitList = Arrays.stream(guidSplitResult).map(guidItem -> postProcess(guidItem))
            .collect(Collectors.toList());

        checkEmptySegment(guidSplitList, guid);

        DbGuidEntity.DbGuidEntityBuilder builder = DbGuidEntity.builder();

        // Each level pops from the end of the list. For "database.hive1.db1.s1.t1.c1" as COLUMN,
        // the six segments give column c1 and table t1, one schema segment [s1], database db1,
        // datasource hive1 and type "database".
        if (dbEntityType == DbEntityTypeEnum.COLUMN) {
            Asserts.check(guidSplitList.size() > 5, "column guid length should greater than 5");
            builder.column(popLastItem(guidSplitList, 1).get(0));
        }
        if (dbEntityType == DbEntityTypeEnum.TABLE || dbEntityType == DbEntityTypeEnum.COLUMN) {
            Asserts.check(guidSplitList.size() > 4, "table guid length should greater than 4");
            builder.table(popLastItem(guidSplitList, 1).get(0));
        }
        if (dbEntityType == DbEntityTypeEnum.DATABASESCHEMA || dbEntityType == DbEntityTypeEnum.TABLE
            || dbEntityType == DbEntityTypeEnum.COLUMN) {
            Asserts.check(guidSplitList.size() > 3, "schema guid length should greater than 3");
            // The schema takes every segment left between the database and the table, so
            // "database.ds.db.a.b.t" as TABLE yields schema [a, b].
            builder.schema(popLastItem(guidSplitList, guidSplitList.size() - 3));
        }
        // Every type but DATASOURCE pops a database, so a DATABASE guid must have exactly three
        // segments and a DATASOURCE guid exactly two.
        if (dbEntityType != DbEntityTypeEnum.DATASOURCE) {
            Asserts.check(guidSplitList.size() > 2, "database guid length should greater than 2");
            builder.database(popLastItem(guidSplitList, 1).get(0));
        }
        Asserts.check(guidSplitList.size() == 2, "datasource guid length should be 2");
        builder.datasource(guidSplitList.get(1));
        builder.datasourceType(guidSplitList.get(0));
        return builder.build();
    }

    /**
     * Throws BigMetaException with PARAMS_CHECK_ERROR_1 on the first blank segment, e.g. the empty
     * one between two adjacent dots.
     */
    private static void checkEmptySegment(List<String> guidSplitList, String guid) {
        Optional<String> first = guidSplitList.stream().filter(item -> {
            return StringUtils.isBlank(item);
        }).findFirst();
        if (first.isPresent()) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                guid + " is not a valid guid with empty segment");
        }
    }

    /**
     * 移除末尾num个元素
     */
    private static List<String> popLastItem(List<String> guidSplitList, int numOfItems) {
        // Copies the last numOfItems entries in order, then removes them from the caller's list
        // from the back. parseGuid relies on this shrinking list, and a count above the size makes
        // subList throw.
        int size = guidSplitList.size();
        List<String> ret = new ArrayList<>();
        ret.addAll(guidSplitList.subList(size - numOfItems, size));
        for (int i = size; i > size - numOfItems; i--) {
            guidSplitList.remove(i - 1);
        }
        return ret;
    }

    /**
     * Reverses the placeholder substitution done by preProcess on one split segment.
     */
    private static String postProcess(String guidSegment) {
        if (guidSegment.contains(DOT_WITH_SINGLE_QUOTA_PLACEHOLDER)) {
            guidSegment = guidSegment.replace(DOT_WITH_SINGLE_QUOTA_PLACEHOLDER, ".");
        }
        return guidSegment;
    }

    public static String buildDatasourceGuid(String datasourceKind, String datasourceName) {
        // These asserts are checked only when the JVM runs with assertions enabled.
        assert datasourceKind != null;
        assert datasourceName != null;
        return datasourceKind + GUID_SEPARATOR + datasourceName;
    }

    /**
     * tableGuid 一定是表实体的guid,不是其他
     */
    public static String getDatabaseGuidByTableGuid(String tableGuid) {
        String databaseSchemaGuid;
        // Two cuts: table to schema, then schema to database, e.g. "database.ds.db.s.t" →
        // "database.ds.db.s" → "database.ds.db". When the last segment is in backticks, each cut
        // stops before its opening backtick and its dot.
        if (tableGuid.endsWith(ACCENT_MARK)) {
            //字段名称中含有.号则反引号为 linux``hpk``11.``c1
            //字段名称中含有.号则反引号为 linux``hpk``.p12.fs.1``c1
            databaseSchemaGuid = tableGuid.substring(0, tableGuid.lastIndexOf(ACCENT_MARK, tableGuid.length() - 2) - 1);
        } else {
            databaseSchemaGuid = tableGuid.substring(0, tableGuid.lastIndexOf(GUID_SEPARATOR));
        }

        // The second cut works like the first: searching back from length - 2 skips the closing
        // backtick and finds the opening one, and minus one also removes its dot.
        if (databaseSchemaGuid.endsWith(ACCENT_MARK)) {
            return databaseSchemaGuid.substring(0, databaseSchemaGuid.lastIndexOf(ACCENT_MARK, databaseSchemaGuid.length() - 2) - 1);
        } else {
            return databaseSchemaGuid.substring(0, databaseSchemaGuid.lastIndexOf(GUID_SEPARATOR));
        }
    }


    /**
     * Lombok generates accessors, equals/hashCode/toString and a builder. schema is a list because
     * parseGuid can take several schema segments.
     */
    @Data
    @Builder
    public static class DbGuidEntity {

        private String datasourceType;

        private String datasource;

        private String database;

        private List<String> schema;

        private String table;

        private String column;
    }

    /**
     * Prints the table guid with its last two segments removed.
     */
    public static void main(String[] args) {
        String databaseGuidByTableGuid = getDatabaseGuidByTableGuid("database.local_hive_gauss.bind_data.bind_data.bind_dtl_clc_kpi_zgd");
        System.out.println(databaseGuidByTableGuid);
    }



    public enum DbEntityTypeEnum {
        DATASOURCE, DATABASESCHEMA, DATABASE, TABLE, COLUMN;

        /**
         * Every entity type except DATASOURCE.
         */
        public static EnumSet<DbEntityTypeEnum> getVersionChangeTypeEnumSet() {
            return EnumSet.of(TABLE, COLUMN, DATABASESCHEMA, DATABASE);
        }

        /**
         * Matches the constant name ignoring case; an unknown or null name throws BigMetaException
         * with PARAMS_CHECK_ERROR_1.
         */
        public static DbEntityTypeEnum getDbEntityType(String entityType) {
            for (DbEntityTypeEnum c : DbEntityTypeEnum.values()) {
                if (StringUtils.equalsIgnoreCase(c.toString(), entityType)) {
                    return c;
                }
            }
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "can't find EntityTypeEnum of " + entityType);
        }
    }

    /**
     * preProcess uses only DATABASE, whose lowercase name must start every parsed guid.
     */
    public enum DatasourceTypeEnum {
        DATABASE, DASHBOARD, SERVICE, MESSAGE;
    }
}
