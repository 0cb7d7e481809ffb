package com.rallavex.bigmeta.common.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateTimeDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * Reads a LocalDateTime either from epoch milliseconds (a JSON number, taken in the system time
 * zone) or from the ISO text the JavaTimeModule reads, e.g. "2024-01-02T03:04:05".
 */
public class MillisOrLocalDateTimeDeserializer extends LocalDateTimeDeserializer {

    private static final long serialVersionUID = 1L;

    public MillisOrLocalDateTimeDeserializer() {
        super();
    }

    @Override
    public LocalDateTime deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        if (parser.hasToken(JsonToken.VALUE_NUMBER_INT)) {
            return LocalDateTime.ofInstant(Instant.ofEpochMilli(parser.getLongValue()), ZoneId.systemDefault());
        }
        return super.deserialize(parser, context);
    }
}
