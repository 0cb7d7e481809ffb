/*
 * Maps asset code strings to their kind (table, column or task) and builds that kind's id object
 * by reflection. constructorId resolves the type with getTypeByCode's suffix match, then calls the
 * id class's one-String constructor.
 */
package com.rallavex.bigmeta.lineage;

import com.rallavex.bigmeta.lineage.column.ColumnId;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.lineage.task.TaskId;

import java.lang.reflect.Constructor;

import org.apache.commons.lang3.StringUtils;

public enum AssetType {

    /**
     * 表
     */
    TABLE("TABLE", "表", TableId.class),

    /**
     * 列
     */
    COLUMN("COLUMN", "列", ColumnId.class),

    /**
     * 任务
     */
    TASK("TASK", "任务", TaskId.class);


    private String code;

    private String desc;

    private Class<? extends AssetId> idClass;

    AssetType(String code, String desc, Class<? extends AssetId> idClass) {
        this.code = code;
        this.desc = desc;
        this.idClass = idClass;
    }

    public static AssetId constructorId(String code,String id) {
        // A blank code or id returns null before any lookup or reflection happens.
        if (StringUtils.isBlank(code) || StringUtils.isBlank(id)) {
            return null;
        }
        try {
            // An unmatched code gives a null type, and an id class without a one-String
            // constructor fails here; both are wrapped below.
            Constructor<?> constructor = getTypeByCode(code).idClass.getDeclaredConstructor(String.class);
            return (AssetId)constructor.newInstance(id);
        }catch (Exception e) {
            // Exceptions thrown inside the id constructor arrive wrapped in
            // InvocationTargetException, then rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Matches when a type's code ends with the given code, and the first match in declaration
     * order wins. Returns null if nothing matches.
     */
    public static AssetType getTypeByCode(String code) {
        for (AssetType assetType : AssetType.values()) {
            if (StringUtils.endsWith(assetType.code, code)) {
                return assetType;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public Class<? extends AssetId> getIdClass() {
        return idClass;
    }
}
