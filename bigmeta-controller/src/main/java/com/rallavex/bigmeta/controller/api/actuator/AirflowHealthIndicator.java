/*
 * Reports the health of the Airflow pipeline registered for the "lineage" datasource under
 * "common_global" to Spring Boot actuator. health() calls check(), which looks up the pipeline
 * name and asks the Airflow REST API how many runs are running. Health is UP only when that count
 * equals the configured channel count; otherwise it is DOWN. When automatic restart is on, a DOWN
 * result can also trigger new DAG runs until queued plus running runs reach the channel count.
 * Every Airflow call sends a Basic auth header built from the configured credentials, and a failed
 * response throws BigMetaException.
 */
package com.rallavex.bigmeta.controller.api.actuator;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.biz.manager.TaskManager;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.IngestionErrorCode;
import com.rallavex.bigmeta.common.util.HttpUtils;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.ingestion.apis.AirflowHttpClient;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.health.Health;
import org.springframework.boot.actuate.health.HealthIndicator;
import org.springframework.stereotype.Component;

@Component
public class AirflowHealthIndicator implements HealthIndicator {

    private final static Logger LOGGER = LoggerFactory.getLogger(AirflowHealthIndicator.class);

    /**
     * The expected number of concurrent runs. It is kept as text and compared with the text of
     * Airflow's total_entries, so "3" and "03" would not match; it is parsed as an int only for
     * the restart loop.
     */
    @Value("${ingestion.channelCnt}")
    private String channelCnt;

    /**
     * Concatenated directly before "api/v1/dags/", so it must end with a slash.
     */
    @Value("${airflow.end-point}")
    private String endPoint;

    @Value("${airflow.username}")
    private String userName;

    @Value("${airflow.password}")
    private String password;

    @Value("${airflow.automatic_restart:false}")
    private Boolean automaticRestart;


    @Resource
    private TaskManager taskManager;
    @Resource
    private AirflowHttpClient airflowHttpClient;
    @Resource
    private PipelineService pipelineService;
    /**
     * health() only ever calls tryLock, so while one probe is triggering runs, other probes skip
     * the restart and return DOWN at once.
     */
    private final ReentrantLock restartLock = new ReentrantLock();
    private static final String AUTH_HEADER = "Authorization";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String FAILED_RESPONSE = "request failed";
    private static final String RUNNING_INSTANCES = "running_instances";
    private static final String LINEAGE_PIPLINENAME = "lineage_piplineName";
    @Override
    public Health health() {
        Map<String, String> map = new HashMap<>();
        Map<String, String> healthMap = this.check();
        // check() returns an empty map only when no pipeline name is found.
        if (healthMap.isEmpty()){
            map.put("airflowHealth:alive", "airflow pipline is not available");
            return Health.down().withDetails(map).build();
        }
        // Compares text. For example, channelCnt "4" against running "3" takes the DOWN path.
        if(!channelCnt.equals(healthMap.get(RUNNING_INSTANCES))){
            map.put("airflowHealth-alive-instance", healthMap.get(RUNNING_INSTANCES));
            map.put("airflowHealth-alive-piplineName",healthMap.get(LINEAGE_PIPLINENAME));
            map.put("airflowHealth-alive-hopeInstanceNumber",channelCnt);
            // The lock is tried only when automatic restart is enabled, because && short-circuits.
            if(automaticRestart && restartLock.tryLock()){
                try {
                    LogUtils.info(LOGGER,"restart the dag instance , pipline name is {}",healthMap.get(LINEAGE_PIPLINENAME));
                    // Queued runs are counted before running ones, so a run moving from queued to
                    // running between the two queries is still counted.
                    int queuedInstanceNum = this.countDagRuns(healthMap.get(LINEAGE_PIPLINENAME), "queued");
                    // Example: channel count 4, with 1 queued and 2 running, gives 3, so the loop
                    // triggers one run. If the count has already reached 4 since check(), nothing
                    // is triggered and the result is still DOWN.
                    int curInstanceNum = queuedInstanceNum + this.countDagRuns(healthMap.get(LINEAGE_PIPLINENAME), "running");
                    int channelCnt = Integer.parseInt(this.channelCnt);
                    while (curInstanceNum<channelCnt){
                        this.triggerDagByPipelineName(healthMap.get(LINEAGE_PIPLINENAME));
                        curInstanceNum++;
                        try {
                            // Waits 1.5 seconds between triggers; the health request blocks for
                            // the whole loop.
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }

                    }
                } finally {
                    // Unlocking in finally keeps the lock from staying held when a count query, a
                    // trigger or the sleep throws.
                    restartLock.unlock();
                }
            }
            // Returns DOWN even after triggering runs; a later probe shows the new count.
            return Health.down().withDetails(map).build();
        }
        map.put("airflowHealth-alive-instance", healthMap.get(RUNNING_INSTANCES));
        map.put("airflowHealth-alive-piplineName",healthMap.get(LINEAGE_PIPLINENAME));
        return Health.up().withDetails(map).build();
    }

    private void triggerDagByPipelineName(String pipelineName) {
        this.pipelineService.triggerDagRun(pipelineName);
    }

    /**
     * Sends a GET for the pipeline's dagRuns filtered by state and returns Airflow's total_entries
     * as an int. A non-numeric value there throws NumberFormatException.
     */
    private int countDagRuns(String pipelineName, String state) {
        String response = HttpUtils.builder()
                .url(endPoint + "api/v1/dags/" + pipelineName + "/dagRuns")
                .addHeader(CONTENT_TYPE, "application/json;charset=utf-8")
                .addHeader(AUTH_HEADER, getBasicAuthenticationHeader())
                .addParams("state", state)
                .get().sync();
        // A blank response, or one starting with "request failed", is reported as an
        // authentication failure whatever its real cause.
        if (StringUtils.isBlank(response) || response.startsWith(FAILED_RESPONSE)) {
            throw new BigMetaException(IngestionErrorCode.AIRFLOW_AUTHENTICATE_FAILED, "Airflow authentication failed, please check!");
        }
        JSONObject jsonObject = JsonObjectUtil.toObject(response, JSONObject.class);
        return Integer.parseInt(String.valueOf(jsonObject.get("total_entries")));
    }

    /**
     * Returns either an empty map or exactly two entries: the running count and the pipeline name.
     */
    private Map<String,String> check(){
        Map<String, String> map = new HashMap<>();
        String pipelineName = taskManager.queryTaskNameByDatasourceCode("common_global","lineage");
        if (StringUtils.isBlank(pipelineName)){
            return map;
        }
        String response = HttpUtils.builder()
                .url(endPoint + "api/v1/dags/" + pipelineName + "/dagRuns")
                .addHeader(CONTENT_TYPE, "application/json;charset=utf-8")
                .addHeader(AUTH_HEADER, getBasicAuthenticationHeader())
                .addParams("state", "running")
                .get().sync();
        // Uses the same failure rule as countDagRuns.
        boolean responseFailed = StringUtils.isBlank(response) || StringUtils.isNotBlank(response) && response.startsWith(FAILED_RESPONSE);
        if (responseFailed) {
            throw new BigMetaException(IngestionErrorCode.AIRFLOW_AUTHENTICATE_FAILED, "Airflow authentication failed, please check!");
        }
        JSONObject jsonObject = JsonObjectUtil.toObject(response, JSONObject.class);
        // If total_entries is missing, String.valueOf gives "null", which never equals the channel
        // count, so health() reports DOWN.
        String runningInstanceCounts = String.valueOf(jsonObject.get("total_entries"));
        map.put(RUNNING_INSTANCES, runningInstanceCounts);
        map.put(LINEAGE_PIPLINENAME,pipelineName);
        return map;
    }

    /**
     * Builds "Basic " followed by the Base64 of "user:password"; getBytes uses the platform's
     * default charset.
     */
    public final String getBasicAuthenticationHeader() {
        String valueToEncode = userName + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(valueToEncode.getBytes());
    }
}
