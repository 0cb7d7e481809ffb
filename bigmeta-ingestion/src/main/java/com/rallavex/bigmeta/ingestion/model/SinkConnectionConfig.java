package com.rallavex.bigmeta.ingestion.model;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * The PostgreSQL database the pipeline writes to, taken from spring.datasource.
 */
@Getter
@ToString
@Builder
public class SinkConnectionConfig {
    private String hostPort;
    private String username;
    private String password;
    private String database;
}
