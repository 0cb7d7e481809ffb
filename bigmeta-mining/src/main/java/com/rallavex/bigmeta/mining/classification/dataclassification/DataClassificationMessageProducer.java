/*
 * Publishes a change notice for a data classification through Spring Cloud Stream, carrying only
 * the model's id and the event type.
 */
package com.rallavex.bigmeta.mining.classification.dataclassification;

import com.rallavex.bigmeta.dependency.message.event.MessageEventType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.stereotype.Component;

@Component
public class DataClassificationMessageProducer {

    private static final Logger log = LoggerFactory.getLogger(DataClassificationMessageProducer.class);
    @Autowired
    private StreamBridge streamBridge;

    public void sendMessage(DataClassificationModel dataClassificationModel, MessageEventType eventType) {
        // The output binding is named in the <function>-out-<index> form that StreamBridge uses to
        // pick the destination.
        String bridgeName = "dataClassificationChangedHandle-out-0";
        DataClassificationMessage message = DataClassificationMessage
                .builder()
                .id(dataClassificationModel.getId())
                .eventType(eventType)
                .build();
        log.info("data classification changed, send message, message:{}", message);
        streamBridge.send(bridgeName, message);
    }

    /**
     * Overrides the autowired bridge, so the producer can also be wired by hand.
     */
    public void setStreamBridge(StreamBridge streamBridge) {
        this.streamBridge = streamBridge;
    }
}
