/*
 * Two scheduling modes with string codes and a case-insensitive reverse lookup.
 */
package com.rallavex.bigmeta.biz.enums;

import org.apache.commons.lang3.StringUtils;

public enum ScheduleTypeEnum {

    MANUAL("MANUAL"),
    TIMING("TIMING");

    private final String code;

    /**
     * Scans values() comparing codes ignoring case; blank input or no match yields null, which
     * callers must handle, e.g. "timing" gives TIMING.
     */
    public static ScheduleTypeEnum getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (ScheduleTypeEnum scheduleTypeEnum : values()) {
            if (scheduleTypeEnum.getCode().equalsIgnoreCase(code)) {
                return scheduleTypeEnum;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    ScheduleTypeEnum(String code) {
        this.code = code;
    }
}
