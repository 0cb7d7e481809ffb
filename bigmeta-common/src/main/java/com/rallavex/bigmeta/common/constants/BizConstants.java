/*
 * Shared business constants: property keys for type code, relation type and edge JSON, fallback
 * names, a root directory level of 1, a leaf batch size of 3000 and an expansion cap of 150
 * levels.
 */
package com.rallavex.bigmeta.common.constants;

/**
 * 业务相关常用类
 */
public class BizConstants {

    /**
     * 常用类型
     */
    public static final String TYPE_CODE = "typeCode";
    /**
     * These are key names such as "type" and "json", not values stored under those keys.
     */
    public static final String RELATION_TYPE = "type";
    public static final String EDGE_DETAIL_JSON = "json";

    /**
     * 其它类型
     */
    public static final String DATA_TYPE_OTHER = "OTHER";
    public static final String OPERATOR_LINEAGE_DEFAULT_NAME = "operator";



    /**
     * 数字常量
     */
    public static final int ROOT_DIRECTORY_LEVEL = 1;

    /**
     * 批量查询叶子节点数量
     */
    public static final int BATCH_QUERY_LEAF_COUNT = 3000;


    /**
     * 字段名
     */
    public static final String COLUMNS = "columns";
    public static final String GUID = "guid";
    public static final String NAME = "name";

    /**
     * 查询节点数最大展开层级
     */
    public static final int MAX_EXPANSION_LEVEL = 150;
}
