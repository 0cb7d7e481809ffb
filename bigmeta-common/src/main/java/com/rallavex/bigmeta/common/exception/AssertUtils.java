package com.rallavex.bigmeta.common.exception;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Every check throws BigMetaException with the given code. The message argument becomes a format
 * argument of the code's localized text, not the exception text itself.
 */
public final class AssertUtils {


    /**
     * 表达式为true
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isTrue(boolean expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        if(!expression) {
            // This resolves to the varargs constructor, so message is passed as args[0] to
            // MessageUtil.getMessage. getMessage() returns the localized template filled with it.
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * 表达式为false
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isFalse(boolean expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        if(expression) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * 不是空
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isNotBank(String expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        // Only null or "" fails. A whitespace-only string such as "  " passes, because
        // StringUtils.isEmpty does not trim.
        if(StringUtils.isEmpty(expression)) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * 不是空
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     */
    public static void isNotBank(String expression, BigMetaErrorCode bigMetaErrorCode) {
        // Passes a null message, which reaches MessageUtil as a single null format argument.
        isNotBank(expression, bigMetaErrorCode, null);
    }

    /**
     * collection 不是空
     * @param expression
     * @param bigMetaErrorCode
     * @param message
     */
    public static void isNotEmpty(Collection<?> expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        // Throws for both null and empty collections.
        if(CollectionUtils.isEmpty(expression)) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }


    /**
     * collection 是空
     * @param expression
     * @param bigMetaErrorCode
     * @param message
     */
    public static void isEmpty(Collection<?> expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        // Passes for null as well as for an empty collection.
        if(!CollectionUtils.isEmpty(expression)) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }


    /**
     * 不是空
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     */
    public static void isNotEmpty(Collection<?> expression, BigMetaErrorCode bigMetaErrorCode) {
        isNotEmpty(expression, bigMetaErrorCode, null);
    }

    /**
     * map 不是空
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isNotEmpty(Map<?, ?> expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        // Throws for both null and empty maps.
        if(CollectionUtils.isEmpty(expression)) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * 不是Null对象
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isNotNull(Object expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        if(expression == null) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * 是Null对象
     * @param expression 表达式
     * @param bigMetaErrorCode 错误代码
     * @param message 异常信息
     */
    public static void isNull(Object expression, BigMetaErrorCode bigMetaErrorCode, String message) {
        if(expression != null) {
            throw new BigMetaException(bigMetaErrorCode, message);
        }
    }

    /**
     * Throws so reflection cannot create an instance.
     */
    private AssertUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
