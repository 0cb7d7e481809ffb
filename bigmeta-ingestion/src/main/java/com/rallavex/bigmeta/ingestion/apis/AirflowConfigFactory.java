/*
 * Builds an AirflowConfig from seven scheduling values by calling one setter per argument on a new
 * instance. It keeps no state, so each call returns a separate object, and it passes every value
 * through unchecked, including null strings.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.rallavex.bigmeta.ingestion.model.AirflowConfig;

public class AirflowConfigFactory {

    public static AirflowConfig createAirflowConfig(int retries, int retryDelay, int maxActiveRuns,
                                                    int workflowTimeout, String scheduleInterval,
                                                    String startDate, int priorityWeight){
        AirflowConfig airflowConfig = new AirflowConfig();
        airflowConfig.setRetries(retries);
        airflowConfig.setRetryDelay(retryDelay);
        airflowConfig.setMaxActiveRuns(maxActiveRuns);
        airflowConfig.setWorkflowTimeout(workflowTimeout);
        airflowConfig.setScheduleInterval(scheduleInterval);
        airflowConfig.setStartDate(startDate);
        airflowConfig.setPriorityWeight(priorityWeight);

        return airflowConfig;
    }

}
