/*
 * Drives pipeline operations on an Airflow server. Each public method posts a request to a
 * rest_api endpoint through AirflowHttpClient and passes the reply to checkIfResultFailed, which
 * throws BigMetaException when a non-blank reply is not JSON or its success flag is false.
 * Deploying also takes a Redisson lock keyed by pipeline name plus tenant id, so only one deploy
 * per key posts at a time. immediateIngestion chains a deploy and then a trigger, and Spring
 * supplies both clients through the constructor.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.model.datasource.ConnectionConfig;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.ingestion.model.IngestionPipeline;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 控制管道任务行为封装类
 */
@Component
public class PipelineManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(PipelineManager.class);

    private AirflowHttpClient airflowHttpClient;
    private RedissonClient redissonClient;

    private static final String FAILED = "failed";
    private static final String ERROR = "error";
    /**
     * This is the key of the boolean flag read from Airflow's JSON reply.
     */
    private static final String SUCCESS = "success";

    private static final String SUCCESS_MSG = "has been created";

    /**
     * The value under this key is logged when the reply reports failure.
     */
    private static final String ERROR_MSG = "errorMsg";

    public String deployPipeline(IngestionPipeline ingestionPipeline) {
        // The key joins name and tenant id with nothing between them; for example, pipeline "etl"
        // of tenant 7 locks on "etl7".
        String lockKey = ingestionPipeline.getName() + ingestionPipeline.getTenantId();
        RLock lock = redissonClient.getLock(lockKey);
        String result = "";
        // tryLock(1, 10, SECONDS) waits at most 1 second for the lock and, once it is held, lets
        // it expire after 10 seconds even if unlock is never reached.
        try {
            // ①是否可以获取到锁
            boolean isLocked = lock.tryLock(1, 10, TimeUnit.SECONDS);
            if (isLocked) { // ③获得锁后可以进行相应的操作
                // The POST runs only while the lock is held, and its reply is checked only after
                // the lock has been released.
                result = airflowHttpClient.post("rest_api/api?api=deploy_dag", ingestionPipeline);
            } else {
                // Another deploy of this pipeline still holds the lock, so this one did not run.
                throw new BigMetaException(IngestionErrorCode.TASK_DEPLOYED_FAILED, ingestionPipeline.getName());
            }
        } catch (InterruptedException e) { // ②等待锁时线程被中断
            LOGGER.error("try to get lock failed when deploying the pipeline {}", lockKey, e);
            // Interruption while waiting becomes a BigMetaException, so callers never see
            // InterruptedException.
            throw new BigMetaException(SystemErrorCode.THREAD_IS_INTERRUPTED);
        } finally {
            // Redisson's unlock throws when the current thread does not own the lock, as after a
            // failed tryLock or an expired 10-second lease, so this guard keeps the finally block
            // from throwing.
            if (lock.isLocked() && lock.isHeldByCurrentThread()) {
                // ④释放锁
                lock.unlock();
            }
        }
        // Logging and the failure check run after the finally block, so a failing reply throws
        // without the lock held.
        LOGGER.info("{} register ingestionPipeline result: {}", lockKey, result);
        // An empty result passes this check and is returned unchanged.
        checkIfResultFailed(result);
        return result;
    }

    public void removePipeline(String pipelineName) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("dag_id", pipelineName);
        // Remove, pause and failed-task calls pass false as the third argument of post, while
        // deploy, trigger and test-connection calls use the two-argument form.
        String result = airflowHttpClient.post("rest_api/api?api=delete_dag", params, false);
        LOGGER.info("{} remove ingestionPipeline result: {}", pipelineName, result);
        checkIfResultFailed(result);
    }

    public void pausePipelineInstance(String pipelineName, boolean isPaused) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("dag_id", pipelineName);
        // The same endpoint serves both values of isPaused; the caller's flag goes through
        // unchanged in the params map.
        params.put("is_paused", isPaused);
        String result = airflowHttpClient.post("rest_api/api?api=pause_dag", params, false);
        LOGGER.info("{} pause ingestionPipeline result: {}", pipelineName, result);
        checkIfResultFailed(result);
    }

    public void triggerDagRun(String pipelineName) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("dag_id", pipelineName);
        String result = airflowHttpClient.post("rest_api/api?api=trigger_dag", params);
        LOGGER.info("{} trigger ingestionPipeline result: {}", pipelineName, result);
        checkIfResultFailed(result);
    }

    public void immediateIngestion(IngestionPipeline ingestionPipeline) {
        // deployPipeline throws on a failing reply, so the trigger is sent only after a deploy
        // whose reply passed the check.
        deployPipeline(ingestionPipeline);
        triggerDagRun(ingestionPipeline.getName());
    }

    public void testConnection(ConnectionConfig connectionConfig) {
        // A failed test raises the same AIRFLOW_RETURN_FAILED error as the other operations, and a
        // blank reply counts as a passed test.
        String result = airflowHttpClient.post("rest_api/api?api=test_connection", connectionConfig);
        LOGGER.info("test connection result: {}, connection args: {}", result, connectionConfig);
        checkIfResultFailed(result);
    }

    public void failedTask(String pipelineName) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("dag_id", pipelineName);
        String result = airflowHttpClient.post("rest_api/api?api=failed_task", params, false);
        // Unlike the other operations this method logs nothing, so only a failing check leaves a
        // log line.
        checkIfResultFailed(result);
    }

    /**
     * 操作airflow是否成功
     */
    private void checkIfResultFailed(String result) {
        // Null, empty and whitespace-only replies skip both checks.
        if (StringUtils.isNotBlank(result)) {
            // 判断result是否为json格式
            JSONObject jsonObject;
            try {
                // Any parse exception, for example from a reply that is plain text, is logged as
                // Airflow being unreachable.
                jsonObject = JSONObject.parseObject(result);
            } catch (Exception e) {
                LogUtils.info(LOGGER, "cannot reach Airflow web Server", new Object[0]);
                throw new BigMetaException(IngestionErrorCode.AIRFLOW_RETURN_FAILED);
            }
            // The success entry is cast to Boolean and unboxed; when it is false, errorMsg is
            // logged and the call throws.
            if (!((Boolean) jsonObject.get(SUCCESS))) {
                LogUtils.info(LOGGER, "Operate Airflow failed, see detail: {}",
                        new Object[]{jsonObject.get(ERROR_MSG)});
                throw new BigMetaException(IngestionErrorCode.AIRFLOW_RETURN_FAILED);
            }
        }
    }

    public String queryDagRunLog(String dagRunId) {
        return "";
    }

    /**
     * Spring calls this constructor with both clients when it creates the component, and the
     * fields are never reassigned afterwards.
     */
    public PipelineManager(AirflowHttpClient airflowHttpClient,
                           RedissonClient redissonClient) {
        this.airflowHttpClient = airflowHttpClient;
        this.redissonClient = redissonClient;
    }
}
