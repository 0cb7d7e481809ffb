/*
 * Constants for the trace and tenant logging keys and for paging defaults, where batches hold 100
 * rows and page indexes start at 0.
 */
package com.rallavex.bigmeta.common.constants;

public class CommonConstants {

    /**
     * traceId日志变量名
     */
    public static final String TRACE_ID = "traceId";
    public static final String TENANT_ID = "tenantId";

    /**
     * 批处理过程中默认页面大小
     */
    public static final Long BATCH_PAGE_SIZE = 100L;

    /**
     * 分页默认第一页
     */
    public static final Long DEFAULT_PAGE_INDEX = 0L;

    /**
     * Package-private, yet any attempt to instantiate it fails at runtime.
     */
    CommonConstants() {
        throw new UnsupportedOperationException();
    }
}
