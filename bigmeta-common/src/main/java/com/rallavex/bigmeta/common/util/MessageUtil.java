/*
 * Configures one shared Spring ResourceBundleMessageSource when the class loads, from a classpath
 * file named message.properties. That file gives a comma-separated list of bundle basenames and an
 * optional flag that makes missing codes return the code itself. getMessage then resolves codes
 * with the given locale and arguments.
 */
package com.rallavex.bigmeta.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.ResourceBundleMessageSource;
import org.springframework.core.io.ClassPathResource;

public class MessageUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(MessageUtil.class);
    private static final String MESSAGE_CONFIG_PATH = "message.properties";
    private static final String MESSAGE_BASENAMES_KEY = "message-basenames";
    private static final String USE_CODE_AS_DEFAULT_MESSAGE = "useCodeAsDefaultMessage";
    private static final String FILE_SPLIT = ",";
    private static final String FILE_ENCODING = "utf8";

    private static final ResourceBundleMessageSource MESSAGE_SOURCE = new ResourceBundleMessageSource();

    static {
        ClassPathResource resource = new ClassPathResource(MESSAGE_CONFIG_PATH);
        Properties properties = new Properties();
        try (InputStream inputStream = resource.getInputStream()) {
            properties.load(inputStream);
            // A missing "message-basenames" key makes get return null, so toString throws during
            // class initialisation.
            String messageBasenames = properties.get(MESSAGE_BASENAMES_KEY).toString();
            MESSAGE_SOURCE.setBasenames(messageBasenames.split(FILE_SPLIT));
            MESSAGE_SOURCE.setDefaultEncoding(FILE_ENCODING);
            Object useCodeAsDefaultMessage = properties.get(USE_CODE_AS_DEFAULT_MESSAGE);
            if (useCodeAsDefaultMessage != null && Boolean.parseBoolean(useCodeAsDefaultMessage.toString())) {
                MESSAGE_SOURCE.setUseCodeAsDefaultMessage(true);
            }
        } catch (IOException e) {
            // An unreadable or missing config file is only logged, leaving the message source
            // without basenames.
            LOGGER.error("load message config file failed", e);
        }
    }

    public static String getMessage(String code, Locale locale, Object... args) {
        // Unless useCodeAsDefaultMessage was set, a code found in no bundle makes Spring throw
        // NoSuchMessageException.
        return MESSAGE_SOURCE.getMessage(code, args, locale);
    }
}
