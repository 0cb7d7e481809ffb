/*
 * Maps datasource type codes to connection handling and to the JSON shapes exchanged with the
 * metadata service. getByCode resolves a code to a constant. getConnectionObj then binds a raw
 * argument map into a typed connection, and getConnectionConfig wraps that connection into a
 * ConnectionConfig carrying a serviceConnection map and a sourceConfig map. getConnectionArg goes
 * the other way and flattens a connection back into a map. convertLineageConfig accepts only the
 * HIVE, POSTGRE and GAUSS names.
 */
package com.rallavex.bigmeta.biz.enums;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.biz.model.datasource.ConnectionConfig;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceConnection;
import com.rallavex.bigmeta.biz.model.datasource.HiveConnection;
import com.rallavex.bigmeta.biz.model.datasource.KafkaConnection;
import com.rallavex.bigmeta.biz.model.task.Task;
import com.rallavex.bigmeta.biz.model.task.database.HiveTask;
import com.rallavex.bigmeta.biz.model.task.message.KafkaTask;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Each constant builds the connection config and connection object for its source type. Only HIVE
 * and KAFKA use the three-argument constructor; for the others getConnectionClazz and getTaskClazz
 * return null.
 */
public enum DatasourceTypeEnum {
    /**
     * For MYSQL, POSTGRE and GAUSS, both overrides return null, so callers must check the result
     * before using it.
     */
    MYSQL("Mysql") {
        @Override
        public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName) {
            return null;
        }

        @Override
        public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs) {
            return null;
        }
    },
    POSTGRE("postgresql") {
        @Override
        public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName) {
            return null;
        }

        @Override
        public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs) {
            return null;
        }
    },
    GAUSS("gauss") {
        @Override
        public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName) {
            return null;
        }

        @Override
        public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs) {
            return null;
        }
    },
    /**
     * Also registers HiveConnection and HiveTask as the connection and task classes returned by
     * the getters.
     */
    HIVE("Hive", HiveConnection.class, HiveTask.class) {
        @Override
        public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName) {
            // Rejects any other connection subtype before the casts below can fail.
            if (!(connection instanceof HiveConnection)) {
                throw new IllegalArgumentException("connection type must be hive");
            }
            Map<String, Object> config = new HashMap<>();
            config.put("type", connection.getType());
            // Joins host and port with a colon, e.g. host "h1" and port 10000 give "h1:10000", the
            // same hostPort form that getConnectionArg produces.
            config.put("hostPort", String.format("%s:%s", ((HiveConnection) connection).getHost(), ((HiveConnection) connection).getPort()));
            config.put("username", ((HiveConnection) connection).getUsername());
            config.put("password", ((HiveConnection) connection).getPassword());
            // Always an empty map, so the config carries the key even when no options exist.
            config.put("connectionOptions", new HashMap<>());
            Map<String, Object> serviceConnection = new HashMap<>();
            serviceConnection.put("config", config);
            // Builds the config with the connection's own type string, the datasource name as
            // service name, and the nested {config: {...}} service map.
            ConnectionConfig connectionConfig = ConnectionConfig.builder().type(connection.getType()).serviceName(datasourceName).serviceConnection(serviceConnection).build();
            // Reassigning the local variable does not touch the map already stored inside
            // serviceConnection. A fresh map is needed here because sourceConfig must not share
            // the connection settings.
            config = new HashMap<>();
            // Marks the source as database metadata; the Kafka branch uses "MessagingMetadata" in
            // the same position.
            config.put("type", "DatabaseMetadata");
            Map<String, Object> sourceConfig = new HashMap<>();
            sourceConfig.put("config", config);
            connectionConfig.setSourceConfig(sourceConfig);
            return connectionConfig;
        }

        @Override
        public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs) {
            // Serializing the map to JSON and parsing it back binds entries to HiveConnection
            // fields by key name.
            HiveConnection hiveConnection = JSON.parseObject(JSON.toJSONString(connectionArgs), HiveConnection.class);
            // Overwrites any type present in the arguments with "Hive", so the object always
            // reports the HIVE code.
            hiveConnection.setType(DatasourceTypeEnum.HIVE.getCode());
            return hiveConnection;
        }

    },
    /**
     * Registers KafkaConnection and KafkaTask. Unlike HIVE, the connection fields are copied
     * without being combined into one value.
     */
    KAFKA("Kafka", KafkaConnection.class, KafkaTask.class) {
            @Override
            public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName) {
                if (!(connection instanceof KafkaConnection)) {
                    throw new IllegalArgumentException("Expect Kafka Connection config");
                }
                Map<String, Object> config = new HashMap<>();
                // Bootstrap servers and connection arguments are placed in the map as returned by
                // the getters.
                config.put("bootstrapServers", ((KafkaConnection) connection).getBootstrapServers());
                config.put("connectionArguments", ((KafkaConnection) connection).getConnectionArguments());
                config.put("type", connection.getType());
                Map<String, Object> serviceConnection = new HashMap<>();
                serviceConnection.put("config", config);
                ConnectionConfig connectionConfig = ConnectionConfig.builder().type(connection.getType()).serviceName(datasourceName).serviceConnection(serviceConnection).build();
                // Fresh map for sourceConfig, so the service connection map built above is left
                // unchanged.
                config = new HashMap<>();
                config.put("type", "MessagingMetadata");
                Map<String, Object> sourceConfig = new HashMap<>();
                sourceConfig.put("config", config);
                connectionConfig.setSourceConfig(sourceConfig);
                return connectionConfig;
            }

            @Override
            public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs) {
                // Binds the argument map to KafkaConnection through a JSON round trip, then forces
                // the type to "Kafka".
                KafkaConnection kafkaConnection = JSON.parseObject(JSON.toJSONString(connectionArgs), KafkaConnection.class);
                kafkaConnection.setType(DatasourceTypeEnum.KAFKA.getCode());
                return kafkaConnection;
            }

        };

    /**
     * Codes differ from constant names in case and spelling, e.g. POSTGRE holds "postgresql".
     */
    private final String code;
    /**
     * The connection and task class fields are package-private, non-final, and null for the
     * constants built with the one-argument constructor.
     */
    Class<? extends DatasourceConnection> connectionClazz;
    Class<? extends Task> taskClazz;

    DatasourceTypeEnum(String code)  {
        this.code = code;
    }

    DatasourceTypeEnum(String code, Class<? extends DatasourceConnection> connectionClazz, Class<? extends Task> taskClazz)  {
        this.code = code;
        this.connectionClazz = connectionClazz;
        this.taskClazz = taskClazz;
    }

    /**
     * Each constant overrides both methods; a new constant must supply its own bodies.
     */
    abstract public ConnectionConfig getConnectionConfig(DatasourceConnection connection, String datasourceName);
    abstract public DatasourceConnection getConnectionObj(Map<String, Object> connectionArgs);

    /**
     * Compares codes, not constant names, ignoring case. "hive" and "HIVE" both return HIVE, and
     * "Postgresql" returns POSTGRE, but "POSTGRE" returns null. Blank input also returns null.
     */
    public static DatasourceTypeEnum getByCode(String code) {
        if (StringUtils.isBlank(code)) {
            return null;
        }
        for (DatasourceTypeEnum datasourceTypeEnum: DatasourceTypeEnum.values()) {
            if (datasourceTypeEnum.getCode().equalsIgnoreCase(code)) {
                return datasourceTypeEnum;
            }
        }
        return null;
    }
    /**
     * Serializes the connection into a generic map. For HIVE it replaces the host and port entries
     * with a single hostPort entry, e.g. {host:"h1", port:10000} becomes {hostPort:"h1:10000"}. In
     * that case the connection must be a HiveConnection, or the cast throws ClassCastException.
     */
    public static Map<String, Object> getConnectionArg(DatasourceConnection connection, DatasourceTypeEnum datasourceTypeEnum) {
        Map<String, Object> connectionArgs = JSON.parseObject(JSON.toJSONString(connection), new TypeReference<Map<String, Object>>(){});
        if (datasourceTypeEnum == HIVE) {
            String hostPort = ((HiveConnection)connection).getHost()+":"+((HiveConnection)connection).getPort();
            connectionArgs.remove("host");
            connectionArgs.remove("port");
            connectionArgs.put("hostPort", hostPort);
        }
        return connectionArgs;
    }

    /**
     * Reads only the "tasks" entry, re-serializes it and parses it as a JSON array of the
     * requested class.
     */
    public static <T> List<T> getTask(JSONObject jsonObject, Class<T> clazz) {
        return JSON.parseArray(JSON.toJSONString(jsonObject.get("tasks")), clazz);
    }

    /**
     * Builds a map that keeps datasourceName and turns the datasourceType constant name into its
     * code. "HIVE" becomes "Hive" and "POSTGRE" becomes "postgresql".
     */
    public static Map<String, Object> convertLineageConfig(Map<String, Object> lineageConfig) {
        Map<String, Object> map = new HashMap<>();
        map.put("datasourceName", lineageConfig.get("datasourceName"));
        // A missing datasourceType makes toString throw NullPointerException before the switch
        // runs.
        String datasourceType = lineageConfig.get("datasourceType").toString();
        // Matching is case-sensitive on constant names, so "hive", "Hive", "MYSQL" and "KAFKA" all
        // reach the default branch.
        switch (datasourceType) {
            case "HIVE":
                map.put("datasourceType", HIVE.getCode());
                break;
            case "POSTGRE":
                map.put("datasourceType", POSTGRE.getCode());
                break;
            case "GAUSS":
                map.put("datasourceType", GAUSS.getCode());
                break;
            default:
                // Any other name is rejected with PARAMS_CHECK_ERROR_1 instead of being passed
                // through.
                throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "this datasource Type cannot do lineage");
        }
        return map;
    }

    public String getCode() {
        return code;
    }

    public Class<? extends DatasourceConnection> getConnectionClazz() {
        return connectionClazz;
    }

    public Class<? extends Task> getTaskClazz() {
        return taskClazz;
    }
}
