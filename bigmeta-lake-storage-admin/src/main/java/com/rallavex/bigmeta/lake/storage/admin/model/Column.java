/*
 * Mutable, serializable description of one table column: its name, type, comment and size fields.
 * Every setter returns this, so a column can be built in one chain. The type shortcuts such as
 * LONG() or DECIMAL(10, 2) set the type, and some of them also set length, precision or scale.
 * Size fields keep their defaults until a setter or a sized shortcut changes them.
 */
package com.rallavex.bigmeta.lake.storage.admin.model;

import com.rallavex.bigmeta.metalake.enums.ColumnTypeEnum;

import java.io.Serializable;

public class Column implements Serializable {
    private String name;
    private ColumnTypeEnum type;
    private String comment;
    /**
     * The no-argument shortcuts leave these defaults alone, except STRING(), which forces length
     * back to 255.
     */
    private Integer length = 255;
    private Integer precision = 0;
    private Integer scale = 0;

    public Column() {}

    public Column(String name) {
        this.name = name;
    }

    public Integer length() {
        return length;
    }

    /**
     * The value is autoboxed. For example, new Column("id").LONG().comment("key") sets name, type
     * and comment in one expression.
     */
    public Column length(int length) {
        this.length = length;
        return this;
    }

    public Integer precision(){
        return precision;
    }

    public Column precision(int precision){
        this.precision = precision;
        return this;
    }

    public Integer scale(){
        return scale;
    }

    public Column scale(int scale){
        this.scale = scale;
        return this;
    }


    public ColumnTypeEnum type() {
        return type;
    }

    public Column type(ColumnTypeEnum type) {
        this.type = type;
        return this;
    }

    public String name() {
        return name;
    }

    public Column name(String name) {
        this.name = name;
        return this;
    }

    public String comment() {
        return comment;
    }

    public Column comment(String comment) {
        this.comment = comment;
        return this;
    }

    public Column JSON() {
        type = ColumnTypeEnum.JSON;
        return this;
    }

    /**
     * Maps to BIGINT, the same as BIGINT(), so columns built by either call cannot be told apart.
     */
    public Column LONG() {
        type = ColumnTypeEnum.BIGINT;
        return this;
    }

    public Column BOOLEAN() {
        type = ColumnTypeEnum.BOOLEAN;
        return this;
    }

    public Column DOUBLE() {
        type = ColumnTypeEnum.DOUBLE;
        return this;
    }
    public Column INTEGER() {
        type = ColumnTypeEnum.INT;
        return this;
    }

    public Column DATE() {
        type = ColumnTypeEnum.DATE;
        return this;
    }

    public Column TIME() {
        type = ColumnTypeEnum.TIME;
        return this;
    }

    public Column TIMESTAMP() {
        type = ColumnTypeEnum.TIMESTAMP;
        return this;
    }

    public Column BIGINT() {
        type = ColumnTypeEnum.BIGINT;
        return this;
    }

    public Column BYTE() {
        type = ColumnTypeEnum.BYTEINT;
        return this;
    }

    /**
     * Overwrites any length set earlier, so length(...) must be called after STRING() to take
     * effect.
     */
    public Column STRING() {
        type = ColumnTypeEnum.STRING;
        this.length = 255;
        return this;
    }

    /**
     * A null argument is stored as given, and length() then returns null instead of a number.
     */
    public Column STRING(Integer length) {
        type = ColumnTypeEnum.STRING;
        this.length = length;
        return this;
    }

    public Column TEXT() {
        type = ColumnTypeEnum.TEXT;
        return this;
    }

    public Column FLOAT() {
        type = ColumnTypeEnum.FLOAT;
        return this;
    }

    /**
     * Changes only precision; scale keeps whatever value it had before.
     */
    public Column FLOAT(Integer precision) {
        type = ColumnTypeEnum.FLOAT;
        this.precision = precision;
        return this;
    }

    public Column DECIMAL() {
        type = ColumnTypeEnum.DECIMAL;
        return this;
    }

    /**
     * DECIMAL(10, 2) sets precision 10 and scale 2, while length stays at its current value, 255
     * by default.
     */
    public Column DECIMAL(Integer precision, Integer scale) {
        type = ColumnTypeEnum.DECIMAL;
        this.precision = precision;
        this.scale = scale;
        return this;
    }

    public Column CHAR() {
        type = ColumnTypeEnum.CHAR;
        return this;
    }

    /**
     * Sets length. The no-argument CHAR() keeps the current length, 255 unless it was changed.
     */
    public Column CHAR(Integer length) {
        type = ColumnTypeEnum.CHAR;
        this.length = length;
        return this;
    }

    /**
     * Prints only name and type; comment, length, precision and scale are left out.
     */
    @Override
    public String toString() {
        return "Column{" +
                "name='" + name + '\'' +
                ", type=" + type +
                '}';
    }
}
