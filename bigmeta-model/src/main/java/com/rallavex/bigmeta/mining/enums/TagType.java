package com.rallavex.bigmeta.mining.enums;

/**
 * How an entity's tag came about. The code is stored and read back as the index into values(), so
 * it must equal the constant's position.
 */
public enum TagType {
    /**
     * 样本数据识别（含人工分类）
     */
    SAMPLE_IDENTIFIED(0);

    private final int code;

    TagType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
