/*
 * Sleeps the current thread and turns an interruption into an unchecked BigMetaException.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

public class ThreadUtils {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.sleep clears the interrupt status when it throws, so callers learn of the
            // interruption only through this exception.
            throw new BigMetaException(SystemErrorCode.THREAD_IS_INTERRUPTED, e);
        }
    }
}
