/*
 * A fastjson serializer that writes a LocalDateTime as epoch milliseconds, reading the value as a
 * UTC+8 wall-clock time. A null value is written as JSON null.
 */
package com.rallavex.bigmeta.controller.web.global;

import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.lang.reflect.Type;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

public class LocalDateTimeSerializer implements ObjectSerializer {
    @Override
    public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features) {
        if (object != null) {
            LocalDateTime localDateTime = (LocalDateTime) object;
            // For example, 1970-01-01T08:00 at UTC+8 equals 1970-01-01T00:00Z, so it is written as
            // 0.
            serializer.write(localDateTime.toInstant(ZoneOffset.ofHours(8)).toEpochMilli());
        } else {
            serializer.write(null);
        }

    }
}
