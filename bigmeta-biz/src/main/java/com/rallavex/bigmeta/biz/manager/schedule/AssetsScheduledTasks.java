/*
 * Every five minutes, refreshes asset counts in Redis. A Redisson lock lets only one holder of the
 * shared lock run at a time, and that holder reads per-tenant counts of databases, tables and
 * columns plus per-tenant, per-type counts of default entities. Each count is written under a key
 * made of the type code followed by the tenant id.
 */
package com.rallavex.bigmeta.biz.manager.schedule;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.rallavex.bigmeta.biz.enums.TypeCodeEnum;
import com.rallavex.bigmeta.common.RedisUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * Assets tasks
 */
@Component
public class AssetsScheduledTasks {
    private static final Logger logger = LoggerFactory.getLogger(AssetsScheduledTasks.class);

    private static final String QUERY_ASSETS_COUNT_KEY = "queryAssetsCountKey";

    private static final String TENANT_ID = "tenant_id";

    private static final String TYPE_CODE = "type_code";

    private static final String COUNT = "count";

    @Autowired
    private RedissonClient redissonClient;

    @Resource
    EntityDatabaseService databaseService;

    @Resource
    EntityTableService tableService;

    @Resource
    EntityColumnService columnService;

    @Resource
    EntityDefaultService defaultService;

    /**
     * Query all of assets count and putting into the cache of redis
     * execute on every five minute
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void scheduledQueryAssetsCount() {
        if (logger.isInfoEnabled()) {
            LogUtils.info(logger, "Query assets count ready to execute, time is {}!", LocalDateTimeUtil.now());
        }

        RLock lock = redissonClient.getLock(QUERY_ASSETS_COUNT_KEY);
        try {
            // A wait time of 0 returns false at once when another holder has the lock, so that run
            // skips the refresh; the 10-second lease releases the lock automatically even if
            // unlock is never reached.
            boolean isLocked = lock.tryLock(0, 10, TimeUnit.SECONDS);
            if (isLocked) {
                builtinEntityCache(TypeCodeEnum.DATABASE, databaseService.countByTenantId());
                builtinEntityCache(TypeCodeEnum.TABLE, tableService.countByTenantId());
                builtinEntityCache(TypeCodeEnum.COLUMN, columnService.countByTenantId());
                defaultEntityCache(defaultService.countByTenantId());
            }
        } catch (InterruptedException e) {
            // An interrupt while waiting is only logged, and nothing is cached on that run.
            logger.error("try to get lock failed, msg {}", e.getMessage());
        } finally {
            // only release the lock if this thread acquired it
            if (lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    private void builtinEntityCache(TypeCodeEnum type, List<Map<String, Object>> assetsCount) {
        if (CollectionUtils.isEmpty(assetsCount)) {
            return;
        }
        for (Map<String, Object> map : assetsCount) {
            // The key joins the enum's code with the row's tenant_id, and the value is the count
            // as a string, so a missing count is stored as "null".
            RedisUtils.putKeyValue(type.getCode() + map.get(TENANT_ID), String.valueOf(map.get(COUNT)));
        }
    }

    private void defaultEntityCache(List<Map<String, Object>> assetsCount) {
        if (CollectionUtils.isEmpty(assetsCount)) {
            return;
        }
        for (Map<String, Object> map : assetsCount) {
            // Default entities take the type code from each row's type_code column rather than
            // from an enum, so one call fills keys for every type it returns; a null type_code
            // gives a key starting with "null".
            RedisUtils.putKeyValue(((String) map.get(TYPE_CODE)) + map.get(TENANT_ID), String.valueOf(map.get(COUNT)));
        }
    }
}
