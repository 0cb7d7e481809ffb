/*
 * Routes messages to SLF4J in two ways. One group of methods writes pipe-joined values at INFO to
 * loggers named by topic, such as cost, sql or antlr_scope. The other group wraps a caller's
 * logger with a level check. The error variants format the message with MessageFormatter before
 * logging, while info, debug and warn pass the pattern and arguments to SLF4J.
 */
package com.rallavex.bigmeta.parse.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * 静态工具类，提供不同类型日志的便捷输出方法和条件日志输出功能
 * 使用 SLF4J 作为日志门面，不绑定具体的日志实现
 */
public class LogUtils {

    /**
     * Each topic method looks up its logger by name on every call, skips null or empty input, and
     * joins String.valueOf of each value with "|", so cost("parse", 12, null) logs parse|12|null.
     */
    public static void cost(Object... messages) {
        Logger logger = LoggerFactory.getLogger("cost");
        if (messages == null || messages.length == 0) {
            return;
        }
        // The join runs even when INFO is off for this logger; only the info call itself is
        // filtered.
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void sql(Object... messages) {
        Logger logger = LoggerFactory.getLogger("sql");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void metadata(Object... messages) {
        Logger logger = LoggerFactory.getLogger("metadata");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlr(Object... messages) {
        Logger logger = LoggerFactory.getLogger("antlr");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrSyntax(Object... messages) {
        // The logger name uses an underscore, antlr_syntax, and a logging configuration must match
        // that exact name.
        Logger logger = LoggerFactory.getLogger("antlr_syntax");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrNpe(Object... messages) {
        Logger logger = LoggerFactory.getLogger("antlr_npe");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrUnSupport(Object... messages) {
        // The logger is named antlr_unsupport, all in lower case, unlike the method name.
        Logger logger = LoggerFactory.getLogger("antlr_unsupport");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrSnoop(Object... messages) {
        Logger logger = LoggerFactory.getLogger("antlr_snoop");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrScope(Object... messages) {
        Logger logger = LoggerFactory.getLogger("antlr_scope");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void antlrVariable(Object... messages) {
        Logger logger = LoggerFactory.getLogger("antlr_variable");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    public static void calcite(Object... messages) {
        Logger logger = LoggerFactory.getLogger("calcite");
        if (messages == null || messages.length == 0) {
            return;
        }
        String msg = Arrays.stream(messages).map(String::valueOf).collect(Collectors.joining("|"));
        logger.info(msg);
    }

    /**
     * 仅在logger启用INFO级别时输出INFO级别日志
     */
    public static void info(Logger logger, String logMsg, Object... args) {
        // SLF4J fills the {} placeholders from args itself, so this method builds no string.
        if (logger.isInfoEnabled()) {
            logger.info(logMsg, args);
        }
    }

    /**
     * 仅在logger启用DEBUG级别时输出DEBUG级别日志
     */
    public static void debug(Logger logger, String logMsg, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(logMsg, args);
        }
    }

    /**
     * 输出ERROR级别日志，先格式化消息再输出
     */
    public static void error(Logger logger, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            // The pattern and arguments are turned into one string before logger.error receives
            // it, so the logged text is the message with its values already filled in.
            String format = format(logMsg, args);
            logger.error(format);
        }
    }

    /**
     * 输出带异常的ERROR级别日志，先格式化消息再输出
     */
    public static void error(Logger logger, Throwable throwable, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            String format = format(logMsg, args);
            // The throwable is passed as the second argument to logger.error, which SLF4J prints
            // along with its stack trace.
            logger.error(format, throwable);
        }
    }

    /**
     * 仅在logger启用ERROR级别时输出带异常的ERROR级别日志
     */
    public static void error(Logger logger, String logMsg, Throwable t) {
        // A call such as error(logger, "text", ex) binds to this overload rather than the varargs
        // one, because Java prefers a fixed-arity match over varargs.
        if (logger.isErrorEnabled()) {
            logger.error(logMsg, t);
        }
    }

    /**
     * 仅在logger启用WARN级别时输出带异常的WARN级别日志
     */
    public static void warn(Logger logger, String logMsg, Throwable t) {
        if (logger.isWarnEnabled()) {
            // Likewise, warn(logger, "text", ex) resolves to this method rather than to the
            // varargs warn below.
            logger.warn(logMsg, t);
        }
    }

    /**
     * 仅在logger启用WARN级别时输出WARN级别日志
     */
    public static void warn(Logger logger, String logMsg, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(logMsg, args);
        }
    }

    /**
     * 使用SLF4J的MessageFormatter格式化消息
     */
    private static String format(String message, Object... params) {
        // With no params the message is returned unchanged, so any {} stays literal; otherwise ("a
        // {} b", 1) gives "a 1 b".
        if (params == null || params.length == 0) {
            return message;
        }
        return MessageFormatter.arrayFormat(message, params).getMessage();
    }
}
