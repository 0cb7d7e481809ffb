package com.rallavex.bigmeta.common.enums;

public enum EntityRelationTypeEnum {

    TableDirectTable, //表级直接血缘
    TableIndirectTable, //表级间接血缘
    ColumnDirectColumn, //字段级直接血缘
    /**
     * Unlike the other three, this pairs a column with a table rather than like with like.
     */
    ColumnIndirectTable //字段级间接血缘

}
