/*
 * Maps a metadata version's online state to the integers 0 and 1 and back.
 */
package com.rallavex.bigmeta.metalake.enums;

public enum MetaVersionStatusEnum {

    /**
     * 版本上下线状态值   0离线 1 上线
     */
    OFFLINE(0),
    ONLINE(1);

    private final int type;

    MetaVersionStatusEnum(int type) {
        this.type = type;
    }

    /**
     * Scans both constants for an equal type value. Any other integer, such as 2, throws a
     * RuntimeException instead of returning null.
     */
    public static MetaVersionStatusEnum typeOf(int type) {
        for (MetaVersionStatusEnum statusEnum : MetaVersionStatusEnum.values()) {
            if (statusEnum.type == type) {
                return statusEnum;
            }
        }
        throw new RuntimeException("unknown type");
    }

    public int getType() {
        return type;
    }
}
