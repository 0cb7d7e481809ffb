/*
 * Maps a free-form script type string to one of four constants, falling back to SQL for blank or
 * unknown input.
 */
package com.rallavex.bigmeta.biz.enums;

import java.util.EnumSet;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 只是对应目前支持的脚本导入模型
 */
public enum EntityTaskTypeEnum {
    SQL,
    SHELL,
    JAVA,
    PYTHON;

    /**
     * Keyed by each constant's exact upper-case name, built once at class load.
     */
    static final Map<String, EntityTaskTypeEnum> MAPPING = EnumSet.allOf(EntityTaskTypeEnum.class).stream()
            .collect(Collectors.toMap(Enum::name, Function.identity()));

    public static EntityTaskTypeEnum getInstance(String type) {
        if (StringUtils.isBlank(type)) {
            return SQL;
        }
        // Upper-casing makes the match case-insensitive, e.g. "python" finds PYTHON, while "perl"
        // gives SQL.
        return MAPPING.getOrDefault(type.toUpperCase(), SQL);
    }

}
