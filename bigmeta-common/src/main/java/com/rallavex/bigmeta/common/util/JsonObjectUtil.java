/*
 * Converts between JSON text, bytes and Java objects through one shared Jackson ObjectMapper,
 * configured once in a static block. Blank text, empty bytes and null input return null. Jackson
 * parse or write errors are rethrown as BigMetaException with the input, target type and cause
 * message.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class JsonObjectUtil {

    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        //支持 java8的本地时间
        JavaTimeModule javaTimeModule = new JavaTimeModule();
        // LocalDateTime values are read by the project's own MillisOrLocalDateTimeDeserializer
        // instead of the module's default.
        javaTimeModule.addDeserializer(LocalDateTime.class, new MillisOrLocalDateTimeDeserializer());
        OBJECT_MAPPER.registerModule(javaTimeModule);

        //禁用时间戳
        OBJECT_MAPPER.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        //反序列化时json存在对象不存在的字段时不报错
        OBJECT_MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        //对象 序列化 是否输出null字段
        OBJECT_MAPPER.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        //使用系统默认时区
        OBJECT_MAPPER.setTimeZone(TimeZone.getDefault());
    }

    /**
     * 字符串转对象
     */
    public static <T> T toObject(String json, Class<T> tClass) {
        // Text that ObjectUtils.isBlank reports as blank gives null instead of a parse error.
        if (ObjectUtils.isBlank(json)) {
            return null;
        }

        try {
            return OBJECT_MAPPER.readValue(json, tClass);
        } catch (JsonProcessingException e) {
            throw new BigMetaException(SystemErrorCode.JSON_TO_OBJECT_ERROR, json, tClass, e.getMessage());
        }
    }

    /**
     * 对象转对象
     */
    public static <T> T toObject(Object json, Class<T> tClass) {
        if (Objects.isNull(json)) {
            return null;
        }
        // convertValue maps the source through the same mapper's settings. Its failures are not
        // caught here, so they surface as Jackson's own exception.
        return OBJECT_MAPPER.convertValue(json, tClass);
    }

    public static <T> List<T> toList(String json, TypeReference<List<T>> valueTypeRef) {
        // Delegates to the TypeReference overload so generic element types survive erasure.
        return toObject(json, valueTypeRef);
    }

    public static <T> List<T> toList(byte[] bytes, TypeReference<List<T>> valueTypeRef) {
        return toObject(bytes, valueTypeRef);
    }

    public static <K, V> Map<K, V> toMap(String json, TypeReference<Map<K, V>> valueTypeRef) {
        return toObject(json, valueTypeRef);
    }

    /**
     * 字符串转对象
     */
    public static <T> T toObject(String json, TypeReference<T> valueTypeRef) {
        if (ObjectUtils.isBlank(json)) {
            return null;
        }

        try {
            return OBJECT_MAPPER.readValue(json, valueTypeRef);
        } catch (JsonProcessingException e) {
            throw new BigMetaException(SystemErrorCode.JSON_TO_OBJECT_ERROR, json, valueTypeRef.getType().getTypeName(), e.getMessage());
        }
    }

    public static <T> T toObject(byte[] bytes, TypeReference<T> valueTypeRef) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        try {
            // readValue on bytes declares IOException, so this overload catches that wider type.
            return OBJECT_MAPPER.readValue(bytes, valueTypeRef);
        } catch (IOException e) {
            throw new BigMetaException(SystemErrorCode.JSON_TO_OBJECT_ERROR, bytes, valueTypeRef.getType().getTypeName(), e.getMessage());
        }
    }

    /**
     * 对象转json字符串
     */
    public static String toString(Object o) {
        if (o == null) {
            return null;
        }

        try {
            return OBJECT_MAPPER.writeValueAsString(o);
        } catch (JsonProcessingException e) {
            throw new BigMetaException(SystemErrorCode.OBJECT_TO_JSON_ERROR, o, e.getMessage());
        }
    }
}
