package com.rallavex.bigmeta.service.dto;

import lombok.Data;

/**
 * Holds a schedule type and a cron expression as plain strings.
 */
@Data
public class IntegrationScheduleDTO {

    private String scheduleType;

    private String cron;


}
