/*
 * Checks that JsonObjectUtil.toObject fills a LocalDateTime field from either a JSON number of
 * epoch milliseconds or an ISO date-time string.
 */
package com.rallavex.bigmeta.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import lombok.Data;
import org.junit.jupiter.api.Test;

class JsonObjectUtilTest {

    @Data
    static class Stamp {
        private LocalDateTime time;
    }

    @Test
    void readsLocalDateTimeFromEpochMillisAndFromIsoText() {
        // The expected value converts the same instant in the system time zone, so the assertion
        // holds in any zone.
        long millis = 1_700_000_000_123L;
        Stamp fromMillis = JsonObjectUtil.toObject("{\"time\":" + millis + "}", Stamp.class);
        assertEquals(LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()), fromMillis.getTime());

        Stamp fromText = JsonObjectUtil.toObject("{\"time\":\"2024-01-02T03:04:05\"}", Stamp.class);
        assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), fromText.getTime());
    }
}
