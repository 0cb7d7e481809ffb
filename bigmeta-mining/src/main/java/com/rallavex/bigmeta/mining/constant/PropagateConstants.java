/*
 * Holds string constants for tag propagation: keys for unknown-guid lists, extension properties
 * and caliber function, the view table type, and caret and comma separators; the private
 * constructor blocks instantiation.
 */
package com.rallavex.bigmeta.mining.constant;

public class PropagateConstants {
    /**
     * 标注属性暂不存在的guid记录下来
     */
    public static final String UNKNOWN_GUIDS = "unknownGuidList";

    /**
     * 扩展属性
     */
    public static final String EXT_PROPERTIES = "extendJson";

    /**
     * 标注字段：字段口径
     */
    public static final String FUNCTION_PROPERTIES = "caliberFunction";

    /**
     * 表视图类型
     */
    public static final String TABLE_VIEW_TYPE = "View";

    /**
     * 脱字符
     */
    public static final String CARET_CHAR = "^";

    /**
     * 逗号
     */
    public static final String COMMA_SEPARATOR = ",";

    private PropagateConstants() {
    }
}
