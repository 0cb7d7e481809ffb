/*
 * Deployed DAGs and their runs live only in this process's memory, so stopping the server loses
 * all of them; Airflow keeps DAGs and runs in its metadata database.
 */
package com.rallavex.bigmeta.stubs.airflow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for Airflow (its REST plugin and its stable REST API), which cannot run here. It serves
 * {@code POST /<token_secret>/rest_api/api?api=deploy_dag|trigger_dag|pause_dag|delete_dag|failed_task|test_connection}
 * (the header {@code <token_key>: <token_secret>} is required; params come as JSON or form body;
 * replies {"success": true|false, "message"|"errorMsg": ...}) and
 * {@code GET /api/v1/dags/{dag_id}/dagRuns[?state=...]} (Basic auth with the Airflow user; replies
 * {"dag_runs": [...], "total_entries": n}). Deployed DAGs and their runs are kept in memory; there
 * is no worker, so a run stays running (queued while its DAG is paused) until failed_task fails
 * it. test_connection answers from whether the connection's host:port accepts a TCP connection.
 * Arguments: [port] [token_key] [token_secret] [username] [password]; defaults 18080, bigmeta,
 * bigmeta-local-secret, admin, admin.
 */
public final class AirflowServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AirflowServer.class);

    private static final int CONNECT_TIMEOUT_MILLIS = 3000;

    private final String tokenKey;

    private final String tokenSecret;

    private final String basicAuth;

    private final Map<String, Dag> dags = new ConcurrentHashMap<>();

    private AirflowServer(String tokenKey, String tokenSecret, String username, String password) {
        this.tokenKey = tokenKey;
        this.tokenSecret = tokenSecret;
        this.basicAuth = "Basic " + Base64.getEncoder()
                .encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, arg(args, 1, "bigmeta"), arg(args, 2, "bigmeta-local-secret"), arg(args, 3, "admin"),
                arg(args, 4, "admin"));
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port, see getAddress()).
     */
    public static HttpServer start(int port, String tokenKey, String tokenSecret, String username, String password)
            throws IOException {
        AirflowServer airflow = new AirflowServer(tokenKey, tokenSecret, username, password);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", airflow::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        LOGGER.info("airflow stand-in listening on {}", server.getAddress());
        return server;
    }

    private static String arg(String[] args, int index, String defaultValue) {
        return args.length > index ? args[index] : defaultValue;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod()) && path.equals("/" + tokenSecret + "/rest_api/api")) {
                if (!tokenSecret.equals(exchange.getRequestHeaders().getFirst(tokenKey))) {
                    reply(exchange, 403, failure("invalid token"));
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, 200, restApi(first(query, "api"), body, exchange.getRequestHeaders().getFirst("Content-Type")));
            } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/api/v1/dags/") && path.endsWith("/dagRuns")) {
                if (!basicAuth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    reply(exchange, 401, new JSONObject(Map.of("title", "Unauthorized", "status", 401)));
                    return;
                }
                String dagId = path.substring("/api/v1/dags/".length(), path.length() - "/dagRuns".length());
                Dag dag = dags.get(dagId);
                if (dag == null) {
                    reply(exchange, 404, new JSONObject(Map.of("title", "DAG not found", "status", 404)));
                    return;
                }
                reply(exchange, 200, dagRuns(dag, query.getOrDefault("state", List.of())));
            } else {
                reply(exchange, 404, new JSONObject(Map.of("title", "Not Found", "status", 404)));
            }
        } catch (RuntimeException e) {
            LOGGER.error("airflow stand-in failed on {}", exchange.getRequestURI(), e);
            reply(exchange, 500, failure(String.valueOf(e)));
        }
    }

    private JSONObject restApi(String api, String body, String contentType) {
        JSONObject params = contentType != null && contentType.startsWith("application/x-www-form-urlencoded")
                ? formParams(body) : (body.isBlank() ? new JSONObject() : JSON.parseObject(body));
        if ("test_connection".equals(api)) {
            return testConnection(params);
        }
        if ("deploy_dag".equals(api)) {
            String dagId = params.getString("name");
            if (dagId == null || dagId.isBlank()) {
                return failure("the pipeline has no name");
            }
            Dag dag = dags.computeIfAbsent(dagId, Dag::new);
            synchronized (dag) {
                dag.definition = params;
            }
            LOGGER.info("deployed dag {}", dagId);
            return success("DAG [" + dagId + "] has been created");
        }
        String dagId = params.getString("dag_id");
        Dag dag = dagId == null ? null : dags.get(dagId);
        if (dag == null) {
            return failure("DAG [" + dagId + "] not found");
        }
        synchronized (dag) {
            switch (String.valueOf(api)) {
                case "trigger_dag":
                    String now = now();
                    DagRun run = new DagRun("manual__" + now, now, dag.paused ? "queued" : "running");
                    dag.runs.add(run);
                    return success("DAG [" + dagId + "] triggered, run " + run.runId);
                case "pause_dag":
                    dag.paused = Boolean.parseBoolean(params.getString("is_paused"));
                    if (!dag.paused) {
                        // On unpause, every queued run turns running at once. In Airflow the
                        // scheduler starts queued runs itself, and never more at a time than the
                        // DAG's max_active_runs allows.
                        dag.runs.stream().filter(r -> "queued".equals(r.state)).forEach(r -> r.state = "running");
                    }
                    return success("DAG [" + dagId + "] is_paused: " + dag.paused);
                case "failed_task":
                    dag.runs.stream().filter(r -> "running".equals(r.state) || "queued".equals(r.state)).forEach(r -> {
                        r.state = "failed";
                        r.endDate = now();
                    });
                    return success("running tasks of DAG [" + dagId + "] set to failed");
                case "delete_dag":
                    dags.remove(dagId);
                    return success("DAG [" + dagId + "] deleted");
                default:
                    return failure("unknown api " + api);
            }
        }
    }

    /**
     * The connection's address is serviceConnection.config.hostPort (databases) or the first entry
     * of serviceConnection.config.bootstrapServers (Kafka).
     */
    private JSONObject testConnection(JSONObject params) {
        JSONObject serviceConnection = params.getJSONObject("serviceConnection");
        JSONObject config = serviceConnection == null ? null : serviceConnection.getJSONObject("config");
        String address = config == null ? null
                : config.getString(config.containsKey("hostPort") ? "hostPort" : "bootstrapServers");
        if (address == null || address.isBlank()) {
            return failure("no hostPort or bootstrapServers in serviceConnection.config");
        }
        address = address.split(",")[0].trim().replaceFirst("^[A-Za-z_]+://", "");
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            return failure("address " + address + " has no port");
        }
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))),
                    CONNECT_TIMEOUT_MILLIS);
            return success("connection to " + address + " succeeded");
        } catch (IOException | IllegalArgumentException e) {
            return failure("cannot connect to " + address + ": " + e.getMessage());
        }
    }

    /**
     * Each run carries only these six fields, and every matching run comes back in one reply, with
     * total_entries equal to that count. Airflow's endpoint also honours the limit and offset
     * query parameters, with a default page of 100 runs, and returns more fields per run, such as
     * conf and external_trigger.
     */
    private static JSONObject dagRuns(Dag dag, List<String> states) {
        List<JSONObject> runs;
        synchronized (dag) {
            runs = dag.runs.stream().filter(r -> states.isEmpty() || states.contains(r.state)).map(r -> {
                JSONObject run = new JSONObject(new LinkedHashMap<>());
                run.put("dag_id", dag.dagId);
                run.put("dag_run_id", r.runId);
                run.put("execution_date", r.startDate);
                run.put("start_date", r.startDate);
                run.put("end_date", r.endDate);
                run.put("state", r.state);
                return run;
            }).collect(Collectors.toList());
        }
        JSONObject reply = new JSONObject();
        reply.put("dag_runs", runs);
        reply.put("total_entries", runs.size());
        return reply;
    }

    private static JSONObject success(String message) {
        JSONObject reply = new JSONObject();
        reply.put("success", true);
        reply.put("message", message);
        return reply;
    }

    private static JSONObject failure(String errorMsg) {
        JSONObject reply = new JSONObject();
        reply.put("success", false);
        reply.put("errorMsg", errorMsg);
        return reply;
    }

    private static String now() {
        return OffsetDateTime.now(ZoneOffset.UTC).toString();
    }

    private static JSONObject formParams(String body) {
        JSONObject params = new JSONObject();
        parseQuery(body).forEach((key, values) -> params.put(key, values.get(0)));
        return params;
    }

    private static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return params;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null ? null : values.get(0);
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A deployed DAG: its definition (the posted pipeline), pause flag and runs.
     */
    private static final class Dag {
        private final String dagId;
        private final List<DagRun> runs = new ArrayList<>();
        private JSONObject definition;
        private boolean paused;

        private Dag(String dagId) {
            this.dagId = dagId;
        }
    }

    private static final class DagRun {
        private final String runId;
        private final String startDate;
        private String state;
        private String endDate;

        private DagRun(String runId, String startDate, String state) {
            this.runId = runId;
            this.startDate = startDate;
            this.state = state;
        }
    }
}
