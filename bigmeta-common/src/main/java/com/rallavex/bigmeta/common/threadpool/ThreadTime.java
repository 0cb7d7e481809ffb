package com.rallavex.bigmeta.common.threadpool;

import lombok.Data;

/**
 * Start and end time in milliseconds of the latest task a worker thread of
 * {@link BigMetaThreadPool} ran.
 */
@Data
public class ThreadTime {

    private long start;

    private long end;
}
