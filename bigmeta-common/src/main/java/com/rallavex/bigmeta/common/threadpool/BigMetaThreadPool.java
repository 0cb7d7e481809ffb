/*
 * Runs tasks on a bounded pool of named non-daemon threads and carries the submitting thread's
 * OperationContext into each task. execute wraps every command so that the worker installs a copy
 * of the caller's OperationInfo, runs the command, turns any Exception into a BigMetaException and
 * then clears the context. beforeExecute and afterExecute store start and end times in a
 * per-thread ThreadTime around each task.
 */
package com.rallavex.bigmeta.common.threadpool;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.global.OperationContext;
import com.rallavex.bigmeta.common.global.OperationInfo;
import com.rallavex.bigmeta.common.util.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BigMetaThreadPool extends ThreadPoolExecutor {

    private static final Logger log = LoggerFactory.getLogger(BigMetaThreadPool.class);

    /**
     * Holds one ThreadTime per worker thread, created on the first get(). The hooks below write to
     * it on the thread that runs the task.
     */
    ThreadLocal<ThreadTime> threadTime = ThreadLocal.withInitial(ThreadTime::new);

    private BigMetaThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, int queueSize, String threadName) {
        // Keep-alive is read in milliseconds. The ArrayBlockingQueue caps waiting tasks at
        // queueSize, and because no handler is given, a full queue at maximumPoolSize rejects new
        // tasks with RejectedExecutionException.
        super(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<>(queueSize),
            new ThreadFactory() {
                private final AtomicLong number = new AtomicLong();

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    Thread newThread = Executors.defaultThreadFactory().newThread(r);
                    // Threads are named threadName_0, threadName_1 and so on, counted separately
                    // for each pool.
                    newThread.setName(threadName + "_" + number.getAndIncrement());
                    newThread.setDaemon(false);
                    return newThread;
                }
            }
        );
    }

    public static BigMetaThreadPool create(int corePoolSize, int maximumPoolSize, long keepAliveTimeInMills,
                                           int queueSize, String threadName) {
        return new BigMetaThreadPool(corePoolSize, maximumPoolSize, keepAliveTimeInMills, queueSize, threadName);
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Read on the caller's thread at submission time, so the worker sees the context as it was
        // when execute was called.
        OperationInfo operationInfo = OperationContext.get();

        super.execute(() -> {
            if (operationInfo != null) {
                OperationContext.setOperationInfo(operationInfo.copy());
            }
            try {
                command.run();
            } catch (Exception e) {
                LogUtils.error(log, String.format("execute thread:%s error", Thread.currentThread().getName()), e);
                throw new BigMetaException(SystemErrorCode.THREAD_EXECUTE_ERROR, Thread.currentThread().getName());
            } finally {
                // Pool threads are reused, so clearing here keeps this task's context from
                // reaching the next task on the same thread.
                OperationContext.clear();
            }
        });
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        threadTime.get().setStart(System.currentTimeMillis());
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        threadTime.get().setEnd(System.currentTimeMillis());
    }
}
