/*
 * Holds a shared SQL header template: a comment block with one %s slot for text.
 */
package com.rallavex.bigmeta.controller.web.constants;

/**
 * web层常量类
 */
public class WebStringConstants {
    public static final String SQL_IN_TASK_HEAD = "/**程序说明************************************\n"
            + "--%s\n"
            + "--*****************************************/\n";
}
