/*
 * Once a day, under a Redisson lock so that only one holder runs at a time, it pages through
 * entity columns by id and asks the ingestion pipeline to re-sample those whose classification
 * tags are stale. periodScheduler owns the lock and the paging loop. periodSampleTrigger decides
 * for each column by comparing the tag's age with the configured period and the tag's meta version
 * with the column's version. It catches its own errors so that one failing column does not stop
 * the run.
 */
package com.rallavex.bigmeta.mining.arrange.scheduler;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.constants.CommonConstants;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityColumnDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.service.EntityColumnService;
import com.rallavex.bigmeta.service.EntityTagsService;
import com.rallavex.bigmeta.service.req.EntityTagsRequest;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@EnableScheduling
@Service
public class PeriodSampleScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(PeriodSampleScheduler.class);

    @Autowired
    private EntityTagsService entityTagsService;
    @Autowired
    private EntityColumnService entityColumnService;
    @Autowired
    private PipelineService pipelineService;
    @Autowired
    RedissonClient redissonClient;
    /**
     * Read as a string and parsed for each column; it defaults to 2 days.
     */
    @Value("${bigmeta.classification.sample-period:2}")
    private String periodDays;

    private static final String PERIOD_LOCK_KEY = "PERIOD_LOCK_KEY";

    /**
     * Spring cron fields are second, minute, hour, day, month and weekday, so this fires daily at
     * 20:00:00 server time.
     */
    @Scheduled(cron = "0 0 20 * * ?")
    public void periodScheduler() {
        if (LOGGER.isInfoEnabled()) {
            LogUtils.info(LOGGER, "Period sample start!");
        }
        RLock lock = redissonClient.getLock(PERIOD_LOCK_KEY);
        try {
            // A wait time of zero means a run that finds the lock already held skips at once; the
            // 10-minute lease frees the lock by itself if the holder dies, and also if a run lasts
            // longer than that.
            boolean tryLock = lock.tryLock(0,10, TimeUnit.MINUTES);
            if (!tryLock) {
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return;
        }
        try {
            Long primaryId = CommonConstants.DEFAULT_PAGE_INDEX;
            while (true) {
                // Each call fetches up to BATCH_PAGE_SIZE rows starting from primaryId, which
                // moves to the last id of each full page.
                List<EntityColumnDO> entityColumnDOList = entityColumnService.selectByIdStart(primaryId, null, CommonConstants.BATCH_PAGE_SIZE);
                if (CollectionUtils.isEmpty(entityColumnDOList)) {
                    break;
                }
                // A short page means there are no more rows, so it is processed and the loop ends
                // without another query; for example, with a page size of 100, pages of 100, 100
                // and 40 end on the third.
                if (entityColumnDOList.size() < CommonConstants.BATCH_PAGE_SIZE) {
                    for (EntityColumnDO entityColumnDO : entityColumnDOList) {
                        periodSampleTrigger(entityColumnDO);
                    }
                    break;
                }
                for (EntityColumnDO entityColumnDO : entityColumnDOList) {
                    periodSampleTrigger(entityColumnDO);
                    primaryId = entityColumnDO.getId();
                }
            }
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Period sample operation failed", e);
        } finally {
            lock.unlock();
        }

    }

    private void periodSampleTrigger(EntityColumnDO entityColumnDO) {
        try {
            String  colGuid = GuidUtils.buildColGuid(entityColumnDO.getTableGuid(), entityColumnDO.getName());
            EntityTagsRequest request = new EntityTagsRequest();
            request.setGuid(colGuid);
            request.setMetaVersion(entityColumnDO.getVersion());
            request.setTenantId(entityColumnDO.getTenantId());
            List<EntityTagsDO> entityTagsDOList = entityTagsService.selectEntityTagsList(request);
            if (CollectionUtils.isEmpty(entityTagsDOList)) {
                return;
            }
            // Only the first tag row returned is used.
            EntityTagsDO entityTagsDO = entityTagsDOList.get(0);
            LocalDateTime tagTime = entityTagsDO.getTagTime();
            // Falls back to the update time, then to the creation time; if all three are null,
            // Duration.between throws and the catch below logs the column.
            if (null == tagTime) {
                tagTime = entityTagsDO.getGmtUpdate() == null ? entityTagsDO.getGmtCreate() : entityTagsDO.getGmtUpdate();
            }
            Duration between = Duration.between(tagTime, LocalDateTime.now());
            // toDays truncates, so an age of 2 days 23 hours counts as 2.
            long days = between.toDays();
            // Triggers when the tag is older than the period, when either version is missing, or
            // when the column version is newer. With periodDays at 2, a 3-day-old tag gives 2 - 3
            // = -1 and re-samples, while a 2-day-old tag gives 0 and re-samples only if, say,
            // column version 7 exceeds meta version 6. The null checks come before the
            // subtraction, so it never unboxes null.
            if (Long.parseLong(periodDays) - days < 0 || null == entityTagsDO.getMetaVersion()
                    || null == entityColumnDO.getVersion() || entityColumnDO.getVersion() - entityTagsDO.getMetaVersion() > 0) {
                pipelineService.immediateIngestion(colGuid, GuidUtils.DbEntityTypeEnum.COLUMN, entityColumnDO.getTenantId(), entityColumnDO.getVersion());
            }
        } catch (Exception e) {
            // Catching per column keeps the paging loop going when one column fails, including
            // when periodDays is not a number.
            LogUtils.error(LOGGER, "PeriodSampleScheduler catch exception as entity is {}", JSON.toJSONString(entityColumnDO), e);
        }
    }
}
