/*
 * Wraps the outcome of one lineage call: a success flag, an error message and code, the SQL text
 * and its guid, a typed content payload, the statement's position in a batch and the time taken.
 * The two static factories build either a success carrying content or a failure carrying a
 * message, and the chaining setters fill in the rest. equals and hashCode compare only five of the
 * fields.
 */
package com.rallavex.bigmeta.common;

import java.util.Objects;

/**
 *  血缘执行接口，当有需要返回object型的数据的时候，可以使用这个类来封装
 * @param <T> 内容类型,比如可以是如果中间解析结果、血缘解析结果等等
 */
public class Result<T> {
    /**
     *  本次执行是否成功
     */
    private Boolean isSuccess;
    /**
     *  错误摘要，用于快速了解错误原因
     */
    private String errorMessage;

    /**
     * 错误代码(解析错误编码)
     */
    private String errorCode;
    /**
     *  sql的guid
     */
    private String sqlGuid;

    /**
     * 最终的sql
     */
    private String sql;
    /**
     *  执行结果的内容
     */
    private T content;

    /**
     *  sql语句在整个job中的顺序，方便进行sql之间的关联
     * 不是批量调用的时候，可以为空
     */
    private Integer sqlIndex;

    /**
     *  耗时
     */
    private Long timeCost;

    /**
     *  获取一个成功的Result
     * @param data 填充数据
     * @param <T> 数据类型
     * @return 成功的Result
     */
    public static <T> Result<T> successWithData(T data){
        // Only the content and the flag are set, so errorMessage, errorCode and the other fields
        // stay null.
        Result<T> result = new Result<T>();
        result.setContent(data);
        result.setIsSuccess(true);

        return result;
    }
    /**
     *  获取一个失败的Result
     * @param message 失败的摘要信息
     * @return 失败的Result
     */
    public static <T> Result<T> failWithMessage(String message){
        // Content stays null, and T is inferred from the call site, e.g.
        // Result.<String>failWithMessage("x").
        Result<T> result = new Result<>();

        result.setIsSuccess(false);
        result.setErrorMessage(message);

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Result<?> result = (Result<?>) o;
        // errorCode, sqlIndex and timeCost are left out, so two results that differ only in those
        // fields compare equal. hashCode uses the same five fields to stay consistent with this
        // method.
        return Objects.equals(isSuccess, result.isSuccess) &&
                Objects.equals(errorMessage, result.errorMessage) &&
                Objects.equals(sqlGuid, result.sqlGuid) &&
                Objects.equals(sql, result.sql) &&
                Objects.equals(content, result.content);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isSuccess, errorMessage, sqlGuid, sql, content);
    }

    /**
     * Returns the boxed flag, which is null on a Result built with new rather than through a
     * factory.
     */
    public Boolean getIsSuccess() {
        return isSuccess;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getSqlGuid() {
        return sqlGuid;
    }

    public String getSql() {
        return sql;
    }

    public T getContent() {
        return content;
    }

    public Integer getSqlIndex() {
        return sqlIndex;
    }

    public Long getTimeCost() {
        return timeCost;
    }

    /**
     * Each setter returns this so calls can be chained, e.g.
     * Result.failWithMessage(m).setErrorCode(c).setSqlIndex(3).
     */
    public Result<T> setIsSuccess(Boolean isSuccess) {
        this.isSuccess = isSuccess;
        return this;
    }

    public Result<T> setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public Result<T> setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public Result<T> setSqlGuid(String sqlGuid) {
        this.sqlGuid = sqlGuid;
        return this;
    }

    public Result<T> setSql(String sql) {
        this.sql = sql;
        return this;
    }

    public Result<T> setContent(T content) {
        this.content = content;
        return this;
    }

    public Result<T> setSqlIndex(Integer sqlIndex) {
        this.sqlIndex = sqlIndex;
        return this;
    }

    public Result<T> setTimeCost(Long timeCost) {
        this.timeCost = timeCost;
        return this;
    }



    @Override
    public String toString() {
        // Prints every field, including the three left out of equals. Content is rendered through
        // its own toString, and null fields appear as "null".
        return "Result(isSuccess=" + this.getIsSuccess() + ", errorMessage=" + this.getErrorMessage() + ", errorCode=" + this.getErrorCode() + ", sqlGuid=" + this.getSqlGuid() + ", sql=" + this.getSql() + ", content=" + this.getContent() + ", sqlIndex=" + this.getSqlIndex() + ", timeCost=" + this.getTimeCost() + ")";
    }
}
