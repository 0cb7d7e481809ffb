/*
 * Defines the classificationExecutor thread pool bean through the dynamic-tp ThreadPoolBuilder.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.dtp.common.em.QueueTypeEnum;
import com.dtp.core.support.ThreadPoolBuilder;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DtpConfig {

    @Bean
    public ThreadPoolExecutor classificationExecutor() {

        // Core 10, max 20. A synchronous queue holds no tasks, so each submission goes straight to
        // a thread and new threads start up to 20. Threads above 10 end after 30 idle seconds, and
        // shutdown waits up to 30 seconds.
        int corePoolSize = 10;
        return ThreadPoolBuilder.newBuilder()
                .threadPoolName("classificationExecutor")
                .corePoolSize(corePoolSize)
                .maximumPoolSize(2 * corePoolSize)
                .keepAliveTime(30)
                .timeUnit(TimeUnit.SECONDS)
                .workQueue(QueueTypeEnum.SYNCHRONOUS_QUEUE.getName(), null, false)
                .awaitTerminationSeconds(30)
                .buildDynamic();
    }
}
