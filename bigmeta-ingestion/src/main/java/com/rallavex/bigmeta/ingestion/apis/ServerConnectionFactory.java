package com.rallavex.bigmeta.ingestion.apis;

import com.rallavex.bigmeta.ingestion.model.ServerConnection;

/**
 * Builds the connection a pipeline uses to reach the bigmeta server.
 */
public class ServerConnectionFactory {

    public static ServerConnection createServiceConnection(String hostPort, String apiVersion) {
        ServerConnection serverConnection = new ServerConnection();
        serverConnection.setHostPort(hostPort);
        serverConnection.setApiVersion(apiVersion);
        return serverConnection;
    }
}
