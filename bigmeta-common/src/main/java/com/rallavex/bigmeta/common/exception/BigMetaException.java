/*
 * Runtime exception carrying a BigMetaErrorCode. Each constructor hands the code string to
 * RuntimeException and resolves localized text through MessageUtil, using the locale from Spring's
 * LocaleContextHolder at construction time. getMessage returns that resolved text, and
 * getErrorCode exposes the enum for callers that branch on the kind of failure.
 */
package com.rallavex.bigmeta.common.exception;

import com.rallavex.bigmeta.common.util.MessageUtil;

import java.util.Locale;

import org.springframework.context.i18n.LocaleContextHolder;

public class BigMetaException extends RuntimeException {
    /**
     * Overrides Throwable's message: this field holds the localized text, while the superclass
     * keeps the raw code.
     */
    private final String message;

    private final BigMetaErrorCode errorCode;

    public BigMetaException(BigMetaErrorCode errorCode) {
        super(errorCode.getCode());
        this.message = getI18nMessage((errorCode.getCode()));
        this.errorCode = errorCode;
    }


    /**
     * Arguments fill placeholders in the message template; a call with one String after the code
     * lands here, so that String becomes a placeholder value rather than replacing the text.
     */
    public BigMetaException(BigMetaErrorCode errorCode, Object... args) {
        super(errorCode.getCode());
        this.message = getI18nMessage(errorCode.getCode(), args);
        this.errorCode = errorCode;
    }

    /**
     * A Throwable second argument picks this constructor instead of the varargs one, so the cause
     * is chained and no placeholders are filled.
     */
    public BigMetaException(BigMetaErrorCode errorCode, Throwable cause) {
        super(errorCode.getCode(), cause);
        this.message = getI18nMessage(errorCode.getCode());
        this.errorCode = errorCode;
    }

    public BigMetaException(BigMetaErrorCode errorCode, Throwable cause, Object... args) {
        super(errorCode.getCode(), cause);
        this.message = getI18nMessage(errorCode.getCode(), args);
        this.errorCode = errorCode;
    }

    private String getI18nMessage(String errorCode, Object... args) {
        Locale locale = LocaleContextHolder.getLocale();
        return MessageUtil.getMessage(errorCode, locale, args);
    }

    /**
     * Prints the message resolved for one code in the Chinese locale.
     */
    public static void main(String[] args) {
        String message = MessageUtil.getMessage("BIGMETA_09_0009", Locale.CHINA, "aaa");
        System.out.println(message);
    }

    @Override
    public String getMessage() {
        return message;
    }

    public BigMetaErrorCode getErrorCode() {
        return errorCode;
    }
}
