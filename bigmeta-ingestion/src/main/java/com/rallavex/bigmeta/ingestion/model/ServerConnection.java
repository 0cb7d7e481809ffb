/*
 * Mutable holder of server connection settings; Lombok generates its accessors, toString, equals
 * and hashCode.
 */
package com.rallavex.bigmeta.ingestion.model;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class ServerConnection {
    private String type = "bigmeta";
    private String hostPort;
    private String authProvider = "no-auth";
    private JwtClientConfig securityConfig;
    private String apiVersion = "v1";
    /**
     * A primitive int, so it is 0 until set.
     */
    private int limitRecords;
}
