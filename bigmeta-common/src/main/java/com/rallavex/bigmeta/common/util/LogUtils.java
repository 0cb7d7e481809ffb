/*
 * Thin SLF4J wrappers that check whether a level is enabled before logging. The info, debug and
 * warn calls pass arguments straight to SLF4J, while the error overloads taking varargs format the
 * message first with MessageFormatter.
 */
package com.rallavex.bigmeta.common.util;

import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;

public class LogUtils {

    public static void info(Logger logger, String logMsg, Object... args) {
        if (logger.isInfoEnabled()) {
            logger.info(logMsg, args);
        }
    }

    public static void debug(Logger logger, String logMsg, Object... args) {
        if (logger.isDebugEnabled()) {
            logger.debug(logMsg, args);
        }
    }

    /**
     * The message is formatted in full before logging, so the logger receives a single finished
     * string.
     */
    public static void error(Logger logger, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            logger.error(format(logMsg, args));
        }
    }

    public static void error(Logger logger, Throwable throwable, String logMsg, Object... args) {
        if (logger.isErrorEnabled()) {
            logger.error(format(logMsg, args), throwable);
        }
    }

    /**
     * Java picks this overload over the varargs one when the third argument is a Throwable, so the
     * stack trace is logged.
     */
    public static void error(Logger logger, String logMsg, Throwable t) {
        if (logger.isErrorEnabled()) {
            logger.error(logMsg, t);
        }
    }

    public static void warn(Logger logger, String logMsg, Throwable t) {
        if (logger.isWarnEnabled()) {
            logger.warn(logMsg, t);
        }
    }

    public static void warn(Logger logger, String logMsg, Object... args) {
        if (logger.isWarnEnabled()) {
            logger.warn(logMsg, args);
        }
    }

    /**
     * With no parameters the message is returned unchanged; otherwise "{}" placeholders are filled
     * in order, e.g. "a {} b" with "x" gives "a x b".
     */
    private static String format(String message, Object... params) {
        if (params == null || params.length == 0) {
            return message;
        }

        return MessageFormatter.arrayFormat(message, params).getMessage();
    }

}
