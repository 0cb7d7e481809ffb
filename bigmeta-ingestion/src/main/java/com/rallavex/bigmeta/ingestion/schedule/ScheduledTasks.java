/*
 * Every thirty minutes, loads the rows returned by selectUnstatusList and, for each one, tries a
 * Redisson lock keyed by its column guid. If the lock is obtained and the freshly reloaded row
 * still has a non-zero status, it publishes a message through StreamBridge and sets the row's
 * status to 0. Rows whose lock is held elsewhere are skipped until a later run.
 */
package com.rallavex.bigmeta.ingestion.schedule;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.date.LocalDateTimeUtil;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.ingestion.model.SampleDataMessage;
import com.rallavex.bigmeta.service.SampleDataService;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Resource;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ScheduledTasks {

    private static final Logger logger = LoggerFactory.getLogger(ScheduledTasks.class);

    @Resource
    SampleDataService sampleDataService;

    @Autowired
    private StreamBridge streamBridge;

    /**
     * Destination binding passed to StreamBridge.send for every message.
     */
    private final String sampleDataBindingName = "scanSampleDataHandle-out-0";

    @Autowired
    private RedissonClient redissonClient;

    /**
     * Seconds 0, minutes 0/30: fires at minute 0 and minute 30 of each hour, e.g. 10:00 and 10:30.
     */
    @Scheduled(cron = "0 0/30 * * * ? ")
    public void scanSampleData() {
        if (logger.isInfoEnabled()) {
            LogUtils.info(logger, "Period begin scan sample time is {}!", LocalDateTimeUtil.now());
        }
        List<SampleDataDO> sampleDataDOList = sampleDataService.selectUnstatusList();
        // AtomicInteger because the lambda cannot reassign a local int; it counts only rows that
        // were sent.
        AtomicInteger cnt = new AtomicInteger();
        sampleDataDOList.stream()
            .forEach(sampleData -> {
                RLock lock = redissonClient.getLock(sampleData.getColumnGuid());
                try {
                    // Wait time 0 returns false at once if another holder has the lock; the
                    // 10-second lease frees it automatically even if unlock is never reached.
                    boolean isLocked = lock.tryLock(0, 10, TimeUnit.SECONDS);
                    //成功获取锁才进行操作
                    if (!isLocked) {
                        // Returning from the lambda skips only this row; forEach continues with
                        // the next.
                        return;
                    }
                    // Reloaded by id because the listed row may be stale if another holder set it
                    // to 0 before this lock was taken.
                    SampleDataDO current = sampleDataService.getById(sampleData.getId());
                    if (current.getStatus() != 0) {
                        SampleDataMessage sampleDataMessage = SampleDataMessage.builder().uuid(UUID.randomUUID().toString()).build();
                        // Copies from the listed row except content, which is rebuilt below from
                        // the guid and version.
                        BeanUtil.copyProperties(sampleData, sampleDataMessage, "content");
                        Map<String, Object> content = Maps.newHashMap();
                        content.put("columnGuid", sampleData.getColumnGuid());
                        content.put("columnVersion", sampleData.getColumnVersion());
                        sampleDataMessage.setContent(content);
                        streamBridge.send(sampleDataBindingName, sampleDataMessage);
                        if (logger.isInfoEnabled()) {
                            LogUtils.info(logger, "Period process scan sample and send message, message info is {}",
                                JSON.toJSONString(sampleDataMessage));
                        }
                        // Status is written only after send returns, so status 0 marks a row whose
                        // message was handed to the binding.
                        sampleData.setStatus(0);
                        sampleDataService.updateById(sampleData);
                        cnt.getAndIncrement();
                    }
                } catch (InterruptedException e) {
                    logger.error("try to get lock failed when send sample message {}", sampleData.getColumnGuid(), e);
                } finally {
                    //释放锁
                    if (lock.isHeldByCurrentThread()) {
                        // Checked first because the lock may never have been acquired or its
                        // 10-second lease may have expired, and Redisson throws when unlocking a
                        // lock the thread does not hold.
                        lock.unlock();
                    }
                }
            });
        if (logger.isInfoEnabled()) {
            LogUtils.info(logger, "Period finish scan sample time is {}, scan count is {}, and process count is {}!",
                LocalDateTimeUtil.now(), sampleDataDOList.size(), cnt.get());
        }
    }
}
