/*
 * Sends a string to a named destination through Spring Cloud Stream's StreamBridge and turns any
 * refused or failed send into an IllegalStateException, so that @Retryable can try again, up to
 * five attempts in all.
 */
package com.rallavex.bigmeta.mining.arrange.listener;

import com.rallavex.bigmeta.common.util.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;

@Component
public class MessageProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageProducer.class);

    private final StreamBridge streamBridge;

    public MessageProducer(StreamBridge streamBridge) {
        this.streamBridge = streamBridge;
    }

    @Retryable(maxAttempts = 5)
    public Boolean sendMessage(String topic, String message) {
        try {
            // A false return from send is treated like a thrown exception, so both cases reach the
            // catch block, are logged and are rethrown.
            if (!streamBridge.send(topic, message)) {
                throw new IllegalStateException("Stream bridge did not send the message");
            }
            return Boolean.TRUE;
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Send message failed,topic is {},message is {}", topic, message, e);
            // Rethrowing is what lets @Retryable make another attempt; the caught cause is only
            // logged here.
            throw new IllegalStateException();
        }
    }
}
