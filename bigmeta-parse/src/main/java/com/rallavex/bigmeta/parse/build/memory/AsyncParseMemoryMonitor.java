/*
 * Runs a background daemon thread that samples JVM heap usage every five seconds and clears the
 * ANTLR DFA caches of one parser and one lexer per SQL dialect when memory pressure looks high.
 * init builds those parser and lexer lists first and only then starts the thread, so it must run
 * before any clearing. Each loop pushes a heap percentage into a six-slot rolling window and
 * records the gap since the previous sample in a second six-slot window. A high average heap use
 * or a slow average gap, together with a thirty-second minimum since the last clear, triggers
 * clearDFA.
 */
package com.rallavex.bigmeta.parse.build.memory;

import com.rallavex.bigmeta.parse.enums.SqlDialect;
import com.rallavex.bigmeta.parse.util.LogUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.Parser;

/**
 * <p>
 *     monitor approximate heap memory used percentage and clean ANTLR DFA
 *     异步 clear DFA
 * </p>
 * <p>通过可以静默地轮询检测,最近一段时间堆空间内存使用的平均占用百分比并记录每次的记录的时间间隔,如果在堆空间使用平均值百分比超过阈值
 * 或平均记录间隔过长的情况下同时满足最小清理间隔时即可清理所有的DFA</p>
 */
public class AsyncParseMemoryMonitor {
    /**
     * When false, init returns before building the lists or starting the thread, so no sampling or
     * clearing ever happens.
     */
    private static final boolean ENABLED = true;

    private static Thread DFA_CLEAR_THREAD;
    // milliseconds
    private static final long DETECTION_PERIOD = 5 * 1000;
    /**
     * Multiplier on DETECTION_PERIOD: an average sample gap above 1.4 * 5000 = 7000 ms counts as
     * slow, while a normal loop takes the 5000 ms sleep plus sampling work.
     */
    private static final double AVERAGE_CALCULATE_MEMORY_PERCENTAGE_RATE = 1.4;
    /**
     * Size of both rolling windows and the fixed divisor for both averages, even while a window
     * holds fewer entries.
     */
    private static final int PERIOD_OF_THE_MEMORY_USED_AVERAGE = 6;
    // clear DFA interval
    private static final long MINIMUM_CLEANING_INTERVAL = 30 * 1000;
    // approximate memory average threshold
    private static final int AVERAGE_MEMORY_PERCENTAGE_THRESHOLD = 90;
    private static List<Parser> PARSER_LIST;
    private static List<Lexer> LEXER_LIST;

    public static void init() {
        if (!ENABLED) {
            return;
        }
        // Both lists are assigned before the thread starts, so clearDFA on that thread finds them
        // set.
        PARSER_LIST = Collections.unmodifiableList(SqlDialect.parserList());
        LEXER_LIST = Collections.unmodifiableList(SqlDialect.lexerList());
        DFA_CLEAR_THREAD = new Thread(new DFACleanerRunnable());
        DFA_CLEAR_THREAD.setName("DFACleaner");
        // Daemon, so the endless loop does not keep the JVM alive at shutdown.
        DFA_CLEAR_THREAD.setDaemon(Boolean.TRUE);
        LogUtils.antlr("[DFACleaner] asynchronous clear DFA thread start");
        DFA_CLEAR_THREAD.start();
    }

    /**
     * a Runnable of daemon thread.
     * clear ANTLR DFA state collection in determined condition.
     */
    private static class DFACleanerRunnable implements Runnable {
        /**
         * Starts at 0, so the 30-second gap check passes at once and a clear can happen on the
         * first sample that meets either trigger.
         */
        private static long lastClearDFATimestamp = 0L;
        private static final String CLEAR_DFA_LOG_MESSAGE
                = "[DFACleaner] The ANTLR DFA cache has been cleared. The reason is that the average heap space utilization rate of the last five calculations is %.2f, and the heap space utilization rate of the last five calculations takes %d seconds";

        @Override
        public void run() {
            while (true) {
                try {
                    TimeUnit.MILLISECONDS.sleep(DETECTION_PERIOD);
                } catch (InterruptedException e) {
                    // An interrupt is rethrown unchecked, which ends the loop and the cleaner
                    // thread, so sampling and clearing stop for good.
                    throw new RuntimeException(e);
                }
                double averageMemoryPercentage = RollingMemoryUsedAverageCalculator.pushValueAndReturnAverage();
                // Read after the push, so the gap recorded by its finally block is already in this
                // average.
                long calculateMemoryUsedAverageTime = RollingMemoryUsedAverageCalculator.getCalculateMemoryUsedAverageTime();
                // when condition match, clear DFA state collections.
                if ((averageMemoryPercentage > AVERAGE_MEMORY_PERCENTAGE_THRESHOLD
                        || calculateMemoryUsedAverageTime > AVERAGE_CALCULATE_MEMORY_PERCENTAGE_RATE * DETECTION_PERIOD)
                        && System.currentTimeMillis() - lastClearDFATimestamp > MINIMUM_CLEANING_INTERVAL) {
                    // Reached when the heap average exceeds 90% or the average gap exceeds 7000
                    // ms, and more than 30000 ms passed since the last clear; e.g. an average of
                    // 92.5 with the last clear 40000 ms ago clears again, but 20000 ms ago does
                    // not.
                    clearDFA();
                    LogUtils.antlr(String.format(CLEAR_DFA_LOG_MESSAGE, averageMemoryPercentage, calculateMemoryUsedAverageTime));
                    // Taken after clearing and logging, so the 30-second minimum counts from the
                    // end of this clear.
                    lastClearDFATimestamp = System.currentTimeMillis();
                }
            }
        }
    }

    private static void clearDFA() {
        // Clears through each parser and lexer interpreter, covering every dialect in the lists.
        PARSER_LIST.forEach(parser -> parser.getInterpreter().clearDFA());
        LEXER_LIST.forEach(lexer -> lexer.getInterpreter().clearDFA());
    }

    /**
     * a Count for calculate the average from the specified number of array elements.
     */
    private static final class RollingMemoryUsedAverageCalculator {
        private static final Queue<Double> MEMORY_USED_QUEUE = new ArrayDeque<>(PERIOD_OF_THE_MEMORY_USED_AVERAGE);
        private static double MEMORY_USED_RATE_SUM = 0.0;
        private static final Queue<Long> MEMORY_USED_RECODE_INTERVAL_TIME_QUEUE = new ArrayDeque<>(PERIOD_OF_THE_MEMORY_USED_AVERAGE);
        private static long calculateTotalTime = 0L;
        private static long lastFetchMemoryUsedRateTimestamp = 0L;
        private static final String MEMORY_USED_LOG_MESSAGE = "[DFACleaner] current heap memory average used percentage %.2f";
        private static final String CALCULATE_TIME_LOG_MESSAGE = "[DFACleaner] The initial cleaning time interval is set to %d, and the current average cleaning interval is %s";

        private static double pushValueAndReturnAverage() {
            try {
                double memoryUsedPercentage = MemoryMonitor.getHeapMemoryUsagePercentage();
                // offer percent to queue, and calculate average.
                if (MEMORY_USED_QUEUE.size() == PERIOD_OF_THE_MEMORY_USED_AVERAGE) {
                    // Once six samples are held, the oldest is removed and subtracted so the
                    // running sum matches the window.
                    MEMORY_USED_RATE_SUM -= MEMORY_USED_QUEUE.poll();
                }
                MEMORY_USED_QUEUE.offer(memoryUsedPercentage);
                MEMORY_USED_RATE_SUM += memoryUsedPercentage;
                // Divides by six even with fewer samples, so early averages run low: a first
                // sample of 60% yields 10.0, and the true mean appears only from the sixth sample
                // on.
                double currentAverageMemoryPercentage = MEMORY_USED_RATE_SUM / PERIOD_OF_THE_MEMORY_USED_AVERAGE;
                LogUtils.antlr(String.format(MEMORY_USED_LOG_MESSAGE, currentAverageMemoryPercentage));
                return currentAverageMemoryPercentage;
            } finally {
                // In finally so the sample time is recorded even when reading the heap throws.
                recodeFetchMemoryUsedRateTime();
            }
        }

        private static void recodeFetchMemoryUsedRateTime() {
            // first scan does not record the time to obtain from now on.
            if (lastFetchMemoryUsedRateTimestamp == 0L) {
                lastFetchMemoryUsedRateTimestamp = System.currentTimeMillis();
                return;
            }
            if (MEMORY_USED_RECODE_INTERVAL_TIME_QUEUE.size() == PERIOD_OF_THE_MEMORY_USED_AVERAGE) {
                calculateTotalTime -= MEMORY_USED_RECODE_INTERVAL_TIME_QUEUE.poll();
            }
            // Gap since the previous sample, normally the 5000 ms sleep plus loop work, e.g. 5012
            // ms.
            final long consumeTime = System.currentTimeMillis() - lastFetchMemoryUsedRateTimestamp;
            lastFetchMemoryUsedRateTimestamp = System.currentTimeMillis();
            MEMORY_USED_RECODE_INTERVAL_TIME_QUEUE.offer(consumeTime);
            calculateTotalTime += consumeTime;
            LogUtils.antlr(String.format(CALCULATE_TIME_LOG_MESSAGE, DETECTION_PERIOD, MEMORY_USED_RECODE_INTERVAL_TIME_QUEUE));
        }

        public static long getCalculateMemoryUsedAverageTime() {
            // Integer division by six: a total of 30060 gives 5010 ms; with fewer than six gaps
            // recorded the result is below the real mean.
            return calculateTotalTime / PERIOD_OF_THE_MEMORY_USED_AVERAGE;
        }
    }

    /**
     * a monitor for JVM heap memory on usage and percentage.
     */
    private static final class MemoryMonitor {
        /**
         * Read once at class load, so later changes to the reported maximum are not seen.
         */
        private static final Long MAX_HEAP_MEMORY_SIZE = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getMax();

        public static double getHeapMemoryUsagePercentage() {
            MemoryUsage heapMemory = getHeapMemory();
            final long usedMemory = heapMemory.getUsed();
            // Used over max as a percentage, e.g. 900 MB used of 1000 MB gives 90.0.
            return usedMemory / (double) MAX_HEAP_MEMORY_SIZE * 100;
        }

        private static MemoryUsage getHeapMemory() {
            return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        }
    }
}
