/*
 * Search intents: prefix or fuzzy matching on table/view and task names or GUIDs, schema lookups,
 * and typing states.
 */
package com.rallavex.bigmeta.biz.search.enums;

public enum IntentEnum {
    /** 表、视图名称 */
    TABLE_VIEW_NAME_PREFIX,
    TABLE_VIEW_NAME_FUZZ,
    TABLE_VIEW_SCHEMA,
    /** 表、视图guid */
    TABLE_VIEW_GUID_FUZZ,
    TABLE_VIEW_GUID_PREFIX,
    /** 任务 */
    TASK_NAME_PREFIX,
    TASK_SCHEMA_NAME,
    TASK_GUID_PREFIX,
    TASK_GUID_FUZZ,
    TASK_NAME_FUZZ,
    TYPING,
    ERROR_TYPING,
    ;
}
