/*
 * Publishes a string message to a named Spring Cloud Stream binding through StreamBridge. Both a
 * false send result and any thrown exception become an IllegalStateException, so the failure
 * reaches the retry annotation as an exception.
 */
package com.rallavex.bigmeta.service.listener;

import com.rallavex.bigmeta.common.util.LogUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.retry.annotation.Retryable;
import org.springframework.stereotype.Component;

@Component
public class GraphMessageProducer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphMessageProducer.class);

    private final StreamBridge streamBridge;

    public GraphMessageProducer(StreamBridge streamBridge) {
        this.streamBridge = streamBridge;
    }

    /**
     * When retry proxying is active, up to five attempts are made for a failing call. The method
     * either returns true or throws, and never returns false.
     */
    @Retryable(maxAttempts = 5)
    public Boolean sendMessage(String topic, String message) {
        try {
            if (!streamBridge.send(topic, message)) {
                throw new IllegalStateException("Stream bridge did not send the message");
            }
            return true;
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Send message failed,topic is {},message is {}", topic, message, e);

            throw new IllegalStateException();

        }

    }
}
