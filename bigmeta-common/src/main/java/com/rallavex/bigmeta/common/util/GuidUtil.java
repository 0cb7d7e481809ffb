/*
 * Parses dot-separated guids by counting segments: five segments mark a table or process guid and
 * six mark a column guid. Prefixes of the first three, four or five segments give the database or
 * task guid, the SQL guid and the table guid. Each method splits on a literal dot and rebuilds its
 * result from chosen segments.
 */
package com.rallavex.bigmeta.common.util;

import org.apache.commons.lang3.StringUtils;

public class GuidUtil {

    private static final String GUID_SEPARATOR = ".";

    /**
     * split takes a regex, so the dot is escaped. String.split also drops trailing empty segments,
     * so "a.b.c.d.e." counts as five segments.
     */
    private static final String SPLIT_STR = "\\" + GUID_SEPARATOR;


    public static String parseTableGuidByColumnGuid(String guid) {
        String[] paths = guid.split(SPLIT_STR);
        if (paths.length <= 5) {
            return null;
        }
        // Six or more segments keep the first five: "a.b.c.d.e.f" gives "a.b.c.d.e".
        return paths[0] + GUID_SEPARATOR + paths[1] + GUID_SEPARATOR + paths[2] + GUID_SEPARATOR + paths[3] + GUID_SEPARATOR + paths[4];
    }

    public static String parseSqlGuidByProcessGuid(String guid) {
        String[] paths = guid.split(SPLIT_STR);
        if (paths.length <= 4) {
            return null;
        }
        return paths[0] + GUID_SEPARATOR + paths[1] + GUID_SEPARATOR + paths[2] + GUID_SEPARATOR + paths[3];
    }

    public static boolean isProcessGuid(String guid) {
        String[] paths = guid.split(SPLIT_STR);
        return paths.length == 5;
    }
    
    public static boolean isColumnGuid(String guid) {
        String[] paths = guid.split(SPLIT_STR);
        return paths.length == 6;
    }

    // 去掉前两段，返回表或列的资产路径
    public static String parseAssetPathByTableOrColumnGuid(String guid) {
        String[] paths = guid.split(SPLIT_STR);
        String res = null;
        if (paths.length == 5) {
            // "a.b.c.d.e" yields "c.d", and the six-segment "a.b.c.d.e.f" yields "c.d.e"; any
            // other count leaves null.
            res = paths[2] + "." + paths[3];
        }
        if (paths.length == 6) {
            res = paths[2] + "." + paths[3] + "." + paths[4];
        }
        return res;
    }

    public static String parseDatabaseGuidByTableOrColumnGuid(String guid) {
        if (StringUtils.isBlank(guid)) return null;
        String[] paths = guid.split(SPLIT_STR);
        // Accepts three to six segments and returns the first three, so "a.b.c.d.e" gives "a.b.c".
        if (paths.length < 3 || paths.length > 6) {
            return null;
        }
        return paths[0] + GUID_SEPARATOR + paths[1] + GUID_SEPARATOR + paths[2];
    }

    public static String parseDatabaseNameByDatabaseGuid(String guid) {
        if (StringUtils.isNotEmpty(guid)) {
            String[] split = guid.split(SPLIT_STR);
            // Returns the last segment; null or empty input yields an empty string.
            return split[split.length - 1];
        }
        return "";
    }

    public static String parseGroupFromTableGuid(String guid) {
        String[] tableGuidParts = guid.split(SPLIT_STR);
        if (tableGuidParts.length != 5) {
            throw new IllegalArgumentException("Wrong tableGuid format: " + guid);
        }
        // Joins segments one and three: "a.b.c.d.e" gives "b.d".
        return tableGuidParts[1] + GUID_SEPARATOR + tableGuidParts[3];
    }

    public static String parseTaskIdFromEntityGuid(String entityGuid) {
        if (StringUtils.isBlank(entityGuid)) {
            return null;
        }
        String[] entityGuidSplit = entityGuid.split(SPLIT_STR);
        if (entityGuidSplit.length < 3) {
            return null;
        }
        return entityGuidSplit[0] + GUID_SEPARATOR + entityGuidSplit[1] + GUID_SEPARATOR + entityGuidSplit[2];
    }
    
    public static boolean isEntityInTask(String entityGuid, String taskGuid) {
        if (StringUtils.isBlank(entityGuid) || StringUtils.isBlank(taskGuid)) {
            return Boolean.FALSE;
        }
        String[] entityGuidSplit = entityGuid.split(SPLIT_STR);
        if (entityGuidSplit.length < 3) {
            return Boolean.FALSE;
        }
        // Matches the first three segments without regard to case, so "A.b.c.x.y" counts as in
        // task "a.b.c".
        return taskGuid.equalsIgnoreCase(entityGuidSplit[0] + GUID_SEPARATOR + entityGuidSplit[1] + GUID_SEPARATOR + entityGuidSplit[2]);
    }
}
