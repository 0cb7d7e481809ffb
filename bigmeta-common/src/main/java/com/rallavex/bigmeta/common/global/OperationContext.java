/*
 * Holds per-request operation info in a ThreadLocal, so each thread sees only the info stored on
 * it. setOperationInfo must run before addExtra or getExtra on the same thread, and clear removes
 * the entry.
 */
package com.rallavex.bigmeta.common.global;

import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
* @Description 操作上下文.
*/
@Data
public class OperationContext implements Serializable {

    /**
     * 放入threadlocal, 请求上下文操作信息
     */
    private static final ThreadLocal<OperationInfo> CONTEXT = new ThreadLocal<>();

    private OperationContext() {

    }

    public static void setOperationInfo(OperationInfo operationInfo) {
        // Stores the result of copy() instead of the caller's object, so the caller's own instance
        // is not the one held here.
        CONTEXT.set(operationInfo.copy());
    }

    public static OperationInfo get() {
        return CONTEXT.get();
    }

    public static void clear() {
        // Removes the entry, so a thread reused later starts with no operation info.
        CONTEXT.remove();
    }

    /**
    * @Description 扩展操作上下文信息
    * @param key,value
    */
    public static void addExtra(String key, Object value) {
        OperationInfo operationInfo = CONTEXT.get();
        // Reports PARAMS_CHECK_ERROR_1 when this thread has no stored info, that is, when
        // setOperationInfo was not called first.
        Checker.checkNotNull(operationInfo, SystemErrorCode.PARAMS_CHECK_ERROR_1, "operationInfo is null");
        Map<String, Object> extras = operationInfo.getExtras();
        // Writes into the stored copy's extras, so a later getExtra(key) on the same thread
        // returns this value.
        extras.put(key, value);
    }

    public static Object getExtra(String key) {
        OperationInfo operationInfo = CONTEXT.get();
        Checker.checkNotNull(operationInfo, SystemErrorCode.PARAMS_CHECK_ERROR_1, "operationInfo is null");
        Map<String, Object> extras = operationInfo.getExtras();
        return extras.get(key);
    }

}
