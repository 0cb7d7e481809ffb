/*
 * Plain Lombok data holder pairing a cron string with a schedule type string.
 */
package com.rallavex.bigmeta.dao.dataobj.datasource;

import lombok.Data;

@Data
public class IntegrationScheduleDO {

    private String cron;

    private String scheduleType;
}
