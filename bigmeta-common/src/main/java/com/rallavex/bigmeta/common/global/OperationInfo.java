package com.rallavex.bigmeta.common.global;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Operation info of one request, held per thread by {@link OperationContext} and carried into
 * pooled worker threads as a copy.
 */
@Data
public class OperationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Extra values added with {@link OperationContext#addExtra(String, Object)}.
     */
    private Map<String, Object> extras = new HashMap<>();

    /**
     * A copy with its own extras map, so a worker thread's additions do not reach the caller.
     */
    public OperationInfo copy() {
        OperationInfo copy = new OperationInfo();
        copy.setExtras(new HashMap<>(extras));
        return copy;
    }
}
