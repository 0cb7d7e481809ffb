/*
 * Calls a method on an object by name through reflection, using a per-class cache of declared
 * methods held through soft references. invokeMethod asks getMethodFromCache for the Method, opens
 * access to it and invokes it. getMethodFromCache either answers from the cached name-to-method
 * map for the class, or scans the class's declared methods, builds and stores that map, and
 * returns the match. The cache is static and shared by all threads.
 */
package com.rallavex.bigmeta.mining.propagation.rule.utils;

import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.mining.propagation.exception.MethodNotExistException;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for reflection operations.
 */
public class ReflectionUtils {
    private static final Logger log = LoggerFactory.getLogger(ReflectionUtils.class);

    /**
     * One map per runtime class, from method name to Method. The soft reference lets the collector
     * drop a map under memory pressure, after which the next lookup rebuilds it.
     */
    private static final Map<Class<?>, SoftReference<Map<String, Method>>> METHOD_CACHE = new ConcurrentHashMap<>();

    private ReflectionUtils() {

    }

    /**
     * Returns the method's result, or null when invocation throws an access or target exception,
     * which is only logged. An unknown name surfaces as MethodNotExistException from the lookup
     * instead.
     */
    public static Object invokeMethod(Object object, String methodName, Object[] params) {
        Class<?> clazz = object.getClass();
        Method method = getMethodFromCache(clazz, methodName);
        method.setAccessible(true); // Bypassing JDK language access checks, even if the underlying method is private.
        Object value = null;
        try {
            value = method.invoke(object, params);
        } catch (IllegalAccessException | InvocationTargetException e) {
            log.error(e.toString());
        }
        return value;
    }

    /**
     * Get the method from classMethodMap(in local cache).
     *
     * @param clazz      the class name contains the method
     * @param methodName the method name
     * @return the method
     */
    private static Method getMethodFromCache(Class<?> clazz, String methodName) {

        if (METHOD_CACHE.containsKey(clazz)) {
            SoftReference<Map<String, Method>> methodRef = METHOD_CACHE.get(clazz);
            // A cleared soft reference yields null here, which fails the check below and falls
            // through to a rebuild.
            Map<String, Method> methodMap = methodRef.get();
            if (MapUtils.isNotEmpty(methodMap)) {
                // A cached map stands for the whole class, so an absent name fails at once without
                // rescanning.
                if (!methodMap.containsKey(methodName)) {
                    throw new MethodNotExistException(MiningErrorCode.METHOD_NOT_EXIST, methodName);
                }
                return methodMap.get(methodName);
            }
        }

        // Declared methods include private ones but not inherited ones, so a method declared only
        // by a superclass is not found.
        Method[] methods = clazz.getDeclaredMethods();
        if (methods.length == 0) {
            throw new MethodNotExistException(MiningErrorCode.METHOD_NOT_EXIST, methodName);
        }

        Map<String, Method> methodMap = new HashMap<>();
        for (Method method : methods) {
            // Keyed by simple name only, so for overloaded methods the map keeps whichever one the
            // array lists last.
            methodMap.put(method.getName(), method);
        }

        if (!methodMap.containsKey(methodName)) {
            throw new MethodNotExistException(MiningErrorCode.METHOD_NOT_EXIST, methodName);
        }

        // Only a map that holds the requested name is stored, so failed lookups on an uncached
        // class rescan every time.
        METHOD_CACHE.put(clazz, new SoftReference<>(methodMap));
        return methodMap.get(methodName);
    }
}
