/*
 * A flat list of upper-case query-language keywords with no codes, fields or methods, so a word is
 * checked only by its exact constant name.
 */
package com.rallavex.bigmeta.biz.enums;

public enum NebulaKeywordEnum {
    ACROSS,

    ADD,

    ALTER,

    AND,

    AS,

    ASC,

    ASCENDING,

    BALANCE,

    BOOL,

    BY,

    CASE,

    CHANGE,

    COMPACT,

    CREATE,

    DATE,

    DATETIME,

    DELETE,

    DESC,

    DESCENDING,

    DESCRIBE,

    DISTINCT,

    DOUBLE,

    DOWNLOAD,

    DROP,

    EDGE,

    EDGES,

    EXISTS,

    EXPLAIN,

    FETCH,

    FIND,

    /**
     * Multi-word keywords join their parts with underscores, so only input spelled that way
     * matches the constant name.
     */
    FIXED_STRING,

    FLOAT,

    FLUSH,

    FORMAT,

    FROM,

    GET,

    GO,

    GRANT,

    IF,

    IGNORE_EXISTED_INDEX,

    IN,

    INDEX,

    INDEXES,

    INGEST,

    INSERT,

    INT,

    INT16,

    INT32,

    INT64,

    /**
     * Declared in string sort order, which places INT8 after INT64; ordinal() follows this order.
     */
    INT8,

    INTERSECT,

    IS,

    LIMIT,

    LIST,

    LOOKUP,

    MAP,

    MATCH,

    MINUS,

    NO,

    NOT,

    NOT_IN,

    NULL,

    OF,

    OFFSET,

    ON,

    OR,

    ORDER,

    OVER,

    OVERWRITE,

    PROFILE,

    PROP,

    REBUILD,

    RECOVER,

    REMOVE,

    RESTART,

    RETURN,

    REVERSELY,

    REVOKE,

    SET,

    SHOW,

    STEP,

    STEPS,

    STOP,

    STRING,

    SUBMIT,

    TAG,

    TAGS,

    TIME,

    TIMESTAMP,

    TO,

    UNION,

    UPDATE,

    UPSERT,

    UPTO,

    USE,

    VERTEX,

    VERTICES,

    WHEN,

    WHERE,

    WITH,

    XOR,

    YIELD
}
