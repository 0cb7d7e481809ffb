/*
 * Runs a fixed set of background consumer loops that claim pending lineage ingestion records
 * through per-channel Redis locks and save their contents. A scheduled refresh keeps a volatile
 * snapshot of valid LINEAGE pipelines. Each consumer loop first retries the channel it served
 * last, then scans pipelines from a random start. For each pipeline it tries channels from a Redis
 * set until one lock is won and that channel has a record. The lock stays held while processData
 * decodes the message, saves each successful item with retries or closes the channel on a FINISH
 * message, and records SUCCESS or FAILURE. processIngestionData runs the same processing on
 * records chosen by id, without taking channel locks.
 */
package com.rallavex.bigmeta.service.handle;

import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.threadpool.BigMetaThreadPool;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.MillisOrLocalDateTimeDeserializer;
import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.rallavex.bigmeta.dao.dataobj.ingestion.IngestionPipelineDO;
import com.rallavex.bigmeta.dao.facade.ingestion.IngestionPipelineDao;
import com.rallavex.bigmeta.graphservice.enums.IngestionDataStatusEnum;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.ingestion.IngestionMsgType;
import com.rallavex.bigmeta.ingestion.IngestionType;
import com.rallavex.bigmeta.service.IngestionDataService;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.TaskInstanceDagNodeService;
import com.rallavex.bigmeta.service.dto.IngestionChannelDTO;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.res.ProcessIngestionDataResponse;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.github.luben.zstd.Zstd;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RSet;
import org.redisson.api.RedissonClient;
import org.redisson.codec.JsonJacksonCodec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.unit.DataSize;

/**
 * 消费
 */
@Component
public class IngestionDataHandle {

    private static final Logger LOGGER = LoggerFactory.getLogger(IngestionDataHandle.class);

    @Resource
    TaskInstanceDagNodeService taskInstanceDagNodeService;
    @Resource
    IngestionDataService ingestionDataService;
    @Resource
    IngestionPipelineDao ingestionPipelineDao;
    @Resource
    IngestionSavingService ingestionSavingService;
    @Resource
    RedissonClient redissonClient;

    /**
     * Shared by all consumer threads; unknown JSON properties are ignored, and LocalDateTime
     * values go through a custom deserializer whose name suggests it accepts epoch millis as well
     * as date-time text.
     */
    private final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setTimeZone(TimeZone.getDefault())
            .registerModule(new JavaTimeModule().addDeserializer(LocalDateTime.class, new MillisOrLocalDateTimeDeserializer()));

    /**
     * This is both the pool size and the number of consumer loops started in init, so it
     * is the number of records processed at once.
     */
    @Value("${bigmeta.graph.ingestion.pool.size}")
    private int ingestionSaveSize;

    /**
     * 数据解压后限制大小
     */
    @Value("${bigmeta.graph.ingestion.content.limit:10MB}")
    private DataSize ingestionContentLimit;

    /**
     * A non-empty refresh swaps in a freshly built list; an empty result swaps in an empty list,
     * which also stops all consumers.
     */
    private volatile List<IngestionPipelineDO> pipelineNameList = Lists.newArrayList();

    /**
     * Redis set of channel numbers for one pipeline, keyed by pipeline name and read with the JSON
     * Jackson codec.
     */
    public final static String ALL_CHANNEL_KEY = "BIGMETA_GRAPHSERVICE_%s_ALL_CHANNEL";

    /**
     * Per-channel lock name, formatted with a pipeline or task name and a channel number, so at
     * most one consumer holds a given channel at a time.
     */
    public final static String PIPELINE_CHANNEL_KEY = "BIGMETA_GRAPHSERVICE_PIPELINE_CHANNEL_%s_%s";

    public final static int TRY_LOCK_TIME_KEY = 300;

    public final static int MAX_RETRY_COUNT = 3;

    public final static int NO_DATA_THREAD_SLEEP_SECOND = 30;


    /**
     * The cron fires at second 0 of every fifth minute, so a pipeline added or disabled takes up
     * to five minutes to reach the consumers.
     */
    @Scheduled(cron = "0 0/5 * * * ?")
    public void refreshPipeline() {
        LogUtils.info(LOGGER, "cron refreshPipeline ");
        doRefreshPipeline();
    }

    /**
     * Builds a new list and swaps it in with one volatile write, so consumers reading the field
     * see either the old or the new list, never one half built.
     */
    private void doRefreshPipeline() {
        List<IngestionPipelineDO> ingestionPipelineDOList = ingestionPipelineDao.queryValidPipelineList();
        if (CollectionUtils.isEmpty(ingestionPipelineDOList)) {
            this.pipelineNameList = Lists.newArrayList();
        } else {
            List<IngestionPipelineDO> pipelineNameList = Lists.newArrayList();
            for (IngestionPipelineDO ingestionPipelineDO : ingestionPipelineDOList) {
                // Only pipelines whose ingestion type is LINEAGE are consumed here; other types
                // are dropped from the snapshot.
                if (!IngestionType.LINEAGE.name().equals(ingestionPipelineDO.getIngestionType())) {
                    continue;
                }
                pipelineNameList.add(ingestionPipelineDO);
            }
            this.pipelineNameList = pipelineNameList;
        }
    }

    private BigMetaThreadPool consumerPool;

    @PostConstruct
    public void init() {
        LogUtils.info(LOGGER, "init refreshPipeline ");
        // The list is loaded before the consumer tasks start, so their first pass already has
        // pipelines to scan.
        doRefreshPipeline();
        // 多线程消费
        BigMetaThreadPool threadPool = BigMetaThreadPool.create(ingestionSaveSize, ingestionSaveSize, 20000L, 1, "process-ingest-data-save");
        consumerPool = threadPool;
        // One task per pool thread; each loops until its thread is interrupted, so the pool stays
        // fully occupied.
        for (int i = 0; i < ingestionSaveSize; i++) {
            // The DTO returned by each pass is fed into the next one, so a thread keeps returning
            // to the channel it just served while that channel still has records.
            threadPool.execute(() -> {
                IngestionChannelDTO ingestionChannelDTO = null;
                while (!Thread.currentThread().isInterrupted()) {
                    ingestionChannelDTO = consumeIngestionData(ingestionChannelDTO);
                }
            });
        }
    }

    @PreDestroy
    public void stop() {
        // shutdownNow interrupts the pool threads; each sleep in the consumer path restores the
        // interrupt flag, so the while condition in init ends the loop.
        consumerPool.shutdownNow();
    }

    /**
     * Returns the channel that was just processed, or null when nothing was processed or an error
     * occurred; a null return makes the next pass skip the sticky attempt and run a full balanced
     * scan.
     */
    private IngestionChannelDTO consumeIngestionData(IngestionChannelDTO defaultIngestionChannelDTO) {
        // The field is read once into a local, so a refresh during this pass does not change the
        // list being sized and scanned here.
        List<IngestionPipelineDO> pipelineNameList = this.pipelineNameList;
        try {
            if (CollectionUtils.isEmpty(pipelineNameList)) {
                try {
                    // With no pipelines the thread backs off for 30 seconds rather than spinning
                    // on an empty list.
                    TimeUnit.SECONDS.sleep(NO_DATA_THREAD_SLEEP_SECOND);
                    return null;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                return null;
            }
            long acquireStartTime = System.currentTimeMillis();
            IngestionDataDO ingestionDataDO = null;
            // 如果有记录tenantId、task、channel，优先查
            if (defaultIngestionChannelDTO != null) {
                // A successful acquire here leaves the channel lock held; it is released after
                // processData.
                ingestionDataDO = acquireIngestionDataDO(defaultIngestionChannelDTO.getTenantId(), defaultIngestionChannelDTO.getPipelineName(), defaultIngestionChannelDTO.getChannel());
            }
            // 如果没有上次记录的tenantId、task、channel，或者没有数据。
            if (ingestionDataDO == null) {
                // 负载均衡：从随机一个开始
                int startLoopNum = new Random().nextInt(pipelineNameList.size());
                int loopCount = 0;
                // loopCount starts at 0 so the scan may visit every pipeline once.
                ingestionDataDO = balanceSelectChannelAndData(startLoopNum, loopCount);
            }
            if (ingestionDataDO == null) {
                try {
                    LogUtils.info(LOGGER, "acquire ingestion data no data, cost:{}ms", System.currentTimeMillis() - acquireStartTime);
                    LogUtils.info(LOGGER, "thread sleep {}s", NO_DATA_THREAD_SLEEP_SECOND);
                    TimeUnit.SECONDS.sleep(NO_DATA_THREAD_SLEEP_SECOND);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
                return null;
            }

            LogUtils.info(LOGGER, "acquire ingestion data success, cost:{}ms", System.currentTimeMillis() - acquireStartTime);
            // This lock is built from the record's task name and channel; the unlock below expects
            // it to be the lock taken during acquisition.
            RLock lock = redissonClient.getLock(String.format(PIPELINE_CHANNEL_KEY, ingestionDataDO.getTaskName(), ingestionDataDO.getChannel()));
            try {
                // processData catches its own exceptions, so the finally block is reached in the
                // normal case and the lock is released before the next pass.
                processData(ingestionDataDO);
            } finally {
                // 释放锁
                try {
                    lock.unlock();
                    LogUtils.info(LOGGER, "unlock success, pipeline name :{}, channel:{} ", ingestionDataDO.getTaskName(), ingestionDataDO.getChannel());
                } catch (Exception e) {
                    // 如果指定时间未处理完锁自动释放了，但业务还未处理完，再unlock会报异常
                    // illegalMonitorStateMap.java.lang.IllegalMonitorStateException: attempt to unlock lock, not locked by current thread by node id
                }
            }
            // The tenant, task name and channel of the record just handled become the preferred
            // channel for this thread's next pass.
            return new IngestionChannelDTO(ingestionDataDO.getTenantId(), ingestionDataDO.getTaskName(), ingestionDataDO.getChannel());
        } catch (Exception e) {
            LogUtils.error(LOGGER, e, "execute catch exception");
        }
        return null;
    }

    /**
     * Walks the pipeline list circularly from startLoopNum and visits each entry at most once.
     * Example with 3 pipelines and start 2: index 2 yields nothing and loopNum is set to -1, then
     * indices 0 and 1 are tried, and at loopCount 3 the loop stops with null.
     */
    private IngestionDataDO balanceSelectChannelAndData(int startLoopNum, int loopCount) {
        // The field is read again rather than taking the caller's snapshot; if a refresh shrank
        // the list to startLoopNum entries or fewer, the loop body never runs and null is
        // returned.
        List<IngestionPipelineDO> pipelineNameList = this.pipelineNameList;
        int loopNum = startLoopNum;
        // loopCount==pipelineNameList.size() 标识循环完成或者没有源
        for (; loopNum < pipelineNameList.size(); loopNum++, loopCount++) {
            if (loopCount == pipelineNameList.size()) {
                break;
            }
            IngestionPipelineDO ingestionPipelineDO = pipelineNameList.get(loopNum);
            IngestionDataDO ingestionDataDO = acquireChannelAndSelectData(ingestionPipelineDO);
            if (ingestionDataDO == null) {
                // 如果循环到最后一个，下次从0开始
                if (loopNum == pipelineNameList.size() - 1) {
                    // Set to -1 because the loop increment brings it back to index 0.
                    loopNum = -1;
                }
            } else {
                return ingestionDataDO;
            }
        }
        return null;
    }

    /**
     * Drives one record to a final status and persists it. A status still at INIT on exit, for
     * example after a null msg or an unknown message type, is turned into FAILURE in the finally
     * block. Only records that end in SUCCESS go on to finishIngestionDataProcess.
     */
    private void processData(IngestionDataDO ingestionDataDO) {
        LogUtils.info(LOGGER, "consume message begin, taskName:{}, channel:{}, msgType:{}, instanceId:{}, id:{} ",
                ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getMsgType(), ingestionDataDO.getInstanceId(), ingestionDataDO.getId());
        try {
            JSONObject msg = ingestionDataDO.getMsg();
            if (msg == null) {
                return;
            }
            String content = msg.getString("content");
            boolean isCompressed = msg.containsKey("isCompressed") && msg.getBooleanValue("isCompressed");
            // The cloned message minus the bulky content is mapped to MetaSavingDTO; content is
            // filled in later per item, after decoding.
            JSONObject dupMsg = msg.clone();
            dupMsg.remove("content");
            MetaSavingDTO metaSavingDTO = objectMapper.convertValue(dupMsg, MetaSavingDTO.class);

            String decompressedContent;
            if (isCompressed) {
                byte[] compressByteArr = Base64.decode(content);
                // A negative size means the frame header gives no usable size. The cap is twice
                // the configured limit, kept below the largest Java array size: with the default
                // 10MB it is 20,971,520 bytes.
                long size = Zstd.decompressedSize(compressByteArr);
                if (size < 0 || size > Math.min(2L * ingestionContentLimit.toBytes(), Integer.MAX_VALUE - 8L)) {
                    throw new IllegalArgumentException("decompressed content size " + size + " exceed " + ingestionContentLimit);
                }
                byte[] decompressedByteArr = new byte[(int) size];
                Zstd.decompress(decompressedByteArr, compressByteArr);
                // Bytes are decoded with the platform default charset.
                decompressedContent = new String(decompressedByteArr);
            } else {
                decompressedContent = content;
            }
            String traceId = metaSavingDTO.getTraceId();
            if (StringUtils.isNotBlank(traceId)) {
                MDC.put("traceId", traceId);
            }

            // 输出大小
            if (2L * decompressedContent.length() > ingestionContentLimit.toBytes()) {
                LogUtils.warn(LOGGER, "taskName:{}, channel:{}, msgType:{}, instanceId:{}, id:{}, decompress content length exceed {}",
                        ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getMsgType(), ingestionDataDO.getInstanceId(), ingestionDataDO.getId(), ingestionContentLimit);
                // An oversize record is marked FAILURE and stored at once; the finally block then
                // sees FAILURE and neither changes nor finishes it.
                ingestionDataDO.setStatus(IngestionDataStatusEnum.FAILURE.name());
                ingestionDataService.updateById(ingestionDataDO);
                MDC.remove("traceId");
                return;
            }

            if (IngestionMsgType.NORMAL.name().equals(ingestionDataDO.getMsgType()) || IngestionMsgType.NORMAL_RETRY.name().equals(ingestionDataDO.getMsgType())) {
                // Content must be a JSON array of item objects; anything else throws and the outer
                // catch marks the record FAILURE.
                JsonNode contentNode = objectMapper.readTree(decompressedContent);
                if (!contentNode.isArray()) {
                    throw new IllegalArgumentException("contentNode must be array.");
                }
                for (JsonNode item : contentNode) {
                    // An item without isSuccess, or with isSuccess false, is logged with its error
                    // code and message and skipped; it does not fail the whole record.
                    if (!item.path("isSuccess").asBoolean(false)) {
                        LogUtils.warn(LOGGER,"consume skipped taskName:{}, channel:{}, instanceId:{}, id:{}, guid:{}, code:{}, msg:{}",
                                ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getInstanceId(), ingestionDataDO.getId(),
                                item.has("errorCode") ? item.get("errorCode").asText() : "MISSING ERROR_CODE",
                                item.has("errorMessage") ? item.get("errorMessage").asText() : "MISSING ERROR MESSAGE");
                        continue;
                    }
                    List<EntityDataModel> curEntityDataModelList = objectMapper.convertValue(item.get("content"), new TypeReference<List<EntityDataModel>>() {});
                    if (CollectionUtils.isEmpty(curEntityDataModelList)) {
                        LogUtils.warn(LOGGER,"consume empty taskName:{}, channel:{}, instanceId:{}, id:{}, guid:{}",
                                ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getInstanceId(), ingestionDataDO.getId());
                        continue;
                    }
                    LogUtils.info(LOGGER, "compress entityDataModel size:{}", curEntityDataModelList.size());
                    // The same MetaSavingDTO is reused for every item, with only its content
                    // replaced before each save.
                    metaSavingDTO.setContent(curEntityDataModelList);
                    // An exception that still escapes after the retries aborts the remaining items
                    // and fails the whole record, including items already saved.
                    processNormalMessage(metaSavingDTO, 0);
                }
                // SUCCESS is set even if every item was skipped or empty.
                ingestionDataDO.setStatus(IngestionDataStatusEnum.SUCCESS.name());
                ingestionDataService.updateById(ingestionDataDO);
            } else if (IngestionMsgType.FINISH.name().equals(ingestionDataDO.getMsgType())) {
                // finish
                String instanceId = msg.getString("runId");
                String nodeType = msg.getString("nodeType");
                // The lower-cased node type plus "_lake" names the finish type, for example "ABC"
                // gives "abc_lake"; a missing nodeType throws here and the record becomes FAILURE.
                String finishType = nodeType.toLowerCase() + "_lake";
                taskInstanceDagNodeService.finishChannels(String.valueOf(ingestionDataDO.getChannel()), finishType, instanceId);

                ingestionDataDO.setStatus(IngestionDataStatusEnum.SUCCESS.name());
                ingestionDataService.updateById(ingestionDataDO);
                LogUtils.info(LOGGER, "consume finish message close channel, taskName:{}, channel:{}, id:{} ",
                        ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getId());
            }
        } catch (Exception e) {
            LogUtils.error(LOGGER, e, "processData catch exception");
            ingestionDataDO.setStatus(IngestionDataStatusEnum.FAILURE.name());
            ingestionDataService.updateById(ingestionDataDO);
        } finally {
            // Covers message types that match neither branch, and the early return on a null msg,
            // since both leave the status at INIT.
            if (IngestionDataStatusEnum.INIT.name().equals(ingestionDataDO.getStatus())) {
                LogUtils.info(LOGGER, "consume skip message, set status failure, taskName:{}, channel:{}, id:{} ",
                        ingestionDataDO.getTaskName(), ingestionDataDO.getChannel(), ingestionDataDO.getId());
                ingestionDataDO.setStatus(IngestionDataStatusEnum.FAILURE.name());
                ingestionDataService.updateById(ingestionDataDO);
            }
            if (IngestionDataStatusEnum.SUCCESS.name().equals(ingestionDataDO.getStatus())) {
                ingestionDataService.finishIngestionDataProcess(ingestionDataDO);
            }
            MDC.remove("traceId");
        }
    }

    /**
     * Saves one batch of entities, retrying itself recursively up to MAX_RETRY_COUNT times, so at
     * most four attempts in all. Before retry n it waits n seconds plus up to 2 random seconds:
     * retry 1 waits 1000–2999 ms and retry 3 waits 3000–4999 ms.
     */
    private void processNormalMessage(MetaSavingDTO metaSavingDTO, int retryCount) {
        if (retryCount != 0) {
            long sleep = retryCount * 1000L + new Random().nextInt(2000);
            LogUtils.info(LOGGER, "retry sleep ,retryCount:{}, sleep time:{}", retryCount, sleep);
            try {
                TimeUnit.MILLISECONDS.sleep(sleep);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // After an interrupt the flag is restored and the attempt still runs; the consumer
                // loop then ends on its next check.
                Thread.currentThread().interrupt();
            }
        }

        long startTime = System.currentTimeMillis();
        try {
            MetaSavingContext metaSavingContext = new MetaSavingContext();
            metaSavingContext.setMetaSavingDTO(metaSavingDTO);
            metaSavingContext.setTenantId(metaSavingDTO.getTenantId());
            ingestionSavingService.saveMetaWorkflow(metaSavingContext);
        } catch (BigMetaException e) {
            // MESSAGE_SKIP is rethrown at once without retrying, and processData then marks the
            // record FAILURE.
            if (e.getErrorCode().getCode().equals(LakeErrorCode.MESSAGE_SKIP.getCode())) {
                LogUtils.warn(LOGGER, "finally skip message");
                throw e;
            }
            if (retryCount < MAX_RETRY_COUNT) {
                LogUtils.info(LOGGER, "processNormalMessage start retry, retryCount: {}, errorCode:{}, errorMsg:{} ", retryCount + 1, e.getErrorCode(), e.getMessage());
                processNormalMessage(metaSavingDTO, retryCount + 1);
                return;
            }
            throw e;
        } catch (Exception e) {
            LogUtils.error(LOGGER, e, "processNormalMessage catch exception");
            if (retryCount < MAX_RETRY_COUNT) {
                LogUtils.info(LOGGER, "processNormalMessage start retry, retryCount: {} ", retryCount + 1);
                processNormalMessage(metaSavingDTO, retryCount + 1);
                return;
            }
            throw e;
        } finally {
            // Each recursion level logs its own cost, so an outer level's figure includes the time
            // of every retry nested under it.
            LogUtils.info(LOGGER, "processNormalMessage end , cost {} ms", System.currentTimeMillis() - startTime);
        }
    }


    /**
     * 1、先查出pipeline的channel列表
     * 2、轮询trylock，如果获取锁成功，查询channel的Data，不然查下一条
     * 3、没数据释放锁，获取下一个channel
     *
     * @param ingestionPipelineDO pipeline
     */
    private IngestionDataDO acquireChannelAndSelectData(IngestionPipelineDO ingestionPipelineDO) {
        // Channels come from the pipeline's Redis set; iteration order is whatever the set
        // returns, so channel choice within a pipeline is not round-robin.
        RSet<Integer> set =
                redissonClient.getSet(String.format(ALL_CHANNEL_KEY, ingestionPipelineDO.getPipelineName()), JsonJacksonCodec.INSTANCE);
        if (CollectionUtils.isEmpty(set)) {
            LogUtils.info(LOGGER, "pipeline name :{} don't have channels", ingestionPipelineDO.getPipelineName());
            return null;
        }
        for (Integer channel : set) {
            // The record is looked up with the pipeline's tenant id and name; the first channel
            // that is both lockable and non-empty wins, and its lock stays held.
            IngestionDataDO ingestionDataDO = acquireIngestionDataDO(ingestionPipelineDO.getTenantId(), ingestionPipelineDO.getPipelineName(), channel);
            if (ingestionDataDO != null) {
                return ingestionDataDO;
            }
        }
        return null;
    }

    /**
     * Uses tryLock with no wait, so a channel held by another consumer is skipped at once instead
     * of blocking this thread. On success with a record the lock is kept for the caller to
     * release; with no record it is released here.
     */
    private IngestionDataDO acquireIngestionDataDO(Long tenantId, String pipelineName, Integer channel) {
        RLock lock = redissonClient.getLock(String.format(PIPELINE_CHANNEL_KEY, pipelineName, channel));
        boolean lockSuccess = lock.tryLock();
        if (lockSuccess) {
            LogUtils.info(LOGGER, "try lock success, pipeline name :{}, channel:{} ", pipelineName, channel);
            IngestionDataDO ingestionDataDO = ingestionDataService.queryConsumeData(tenantId, pipelineName, channel);
            if (ingestionDataDO != null) {
                return ingestionDataDO;
            }
            lock.unlock();
            LogUtils.info(LOGGER, "no message to consume, unlock success, pipeline name :{}, channel:{} ", pipelineName, channel);
        }
        return null;
    }

    /**
     * Processes records chosen by id, in the order the query returns them, and reports each id as
     * success, failure or unprocessed.
     */
    public ProcessIngestionDataResponse processIngestionData(List<Long> idList) {
        List<Long> successIdList = Lists.newArrayList();
        List<Long> failureIdList = Lists.newArrayList();
        // Starts with every requested id marked unprocessed; ids the query does not return stay in
        // this list.
        List<Long> unprocessedIdList = Lists.newArrayList(idList);
        ProcessIngestionDataResponse processIngestionDataResponse = new ProcessIngestionDataResponse(successIdList, failureIdList, unprocessedIdList);
        if (CollectionUtils.isEmpty(idList)) {
            return processIngestionDataResponse;
        }
        List<IngestionDataDO> ingestionDataDOList = ingestionDataService.queryByIdList(idList);
        if(CollectionUtils.isEmpty(ingestionDataDOList)){
            return processIngestionDataResponse;
        }
        LogUtils.info(LOGGER, "consume batch id list :{} ", JSON.toJSONString(idList));
        for (IngestionDataDO ingestionDataDO : ingestionDataDOList) {
            try {
                // No channel lock is taken on this path, so it does not exclude a consumer thread
                // working on the same channel.
                processData(ingestionDataDO);
                if (IngestionDataStatusEnum.SUCCESS.name().equals(ingestionDataDO.getStatus())) {
                    successIdList.add(ingestionDataDO.getId());
                } else {
                    failureIdList.add(ingestionDataDO.getId());
                }
            } finally {
                // Removes the id by value once its record has been handled, even when processData
                // throws.
                unprocessedIdList.remove(ingestionDataDO.getId());
            }
        }
        return processIngestionDataResponse;
    }
}
