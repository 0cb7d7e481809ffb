package com.rallavex.bigmeta.dependency.message.event;

/**
 * Kind of change a configuration-changed message announces.
 */
public enum MessageEventType {
    ADD,
    UPDATE,
    DELETE
}
