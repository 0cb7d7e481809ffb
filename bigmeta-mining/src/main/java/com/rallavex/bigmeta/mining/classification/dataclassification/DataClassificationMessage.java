package com.rallavex.bigmeta.mining.classification.dataclassification;

import com.rallavex.bigmeta.dependency.message.event.MessageEventType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Message sent when a classification config changes; receivers reload the config by id.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DataClassificationMessage {
    private Long id;
    private MessageEventType eventType;
}
