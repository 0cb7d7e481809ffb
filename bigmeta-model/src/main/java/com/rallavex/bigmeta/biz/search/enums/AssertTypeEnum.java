package com.rallavex.bigmeta.biz.search.enums;

public enum AssertTypeEnum {
    /** 表 */
    TABLE,
    /** SQL */
    SQL,
    /** 视图 */
    VIEW,
    /**
     * Renaming a constant changes the string that name() and valueOf() use.
     */
    ;
}
