package com.rallavex.bigmeta.stubs.bigddg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the maker's batch-deal and file service (bigddg.url), which cannot be had here.
 * Batch-deal: {@code POST /bigddg/api/batchDeal/createInstance|submitInstance|failInstance|finishInstance|search}
 * with JSON bodies; instances are kept in memory, status runs INIT, RUNNING, then FINISH or FAIL, and
 * a second instance of a kind under the name of one still INIT or RUNNING is refused with
 * errorCode INSTANCE_NAME_ALREADY. Files: {@code POST /bigddg/api/file/import?fileName=<name>} stores
 * the octet-stream body on disk under a new file id; {@code GET /bigddg/api/file/export/<fileId>}
 * sends it back. Replies are {"success", "errorCode", "data"}.
 * Arguments: [port] [file directory]; defaults 18081 and ${java.io.tmpdir}/bigmeta-bigddg-files.
 */
public final class BigddgServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(BigddgServer.class);

    private static final String BATCH_DEAL = "/bigddg/api/batchDeal/";

    private static final String FILE_IMPORT = "/bigddg/api/file/import";

    private static final String FILE_EXPORT = "/bigddg/api/file/export/";

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Path fileDir;

    private final Map<String, Instance> instances = new LinkedHashMap<>();

    private final AtomicLong sequence = new AtomicLong();

    private BigddgServer(Path fileDir) {
        this.fileDir = fileDir;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        Path dir = args.length > 1 ? Paths.get(args[1]) : Paths.get(System.getProperty("java.io.tmpdir"), "bigmeta-bigddg-files");
        start(port, dir);
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port, see getAddress()).
     */
    public static HttpServer start(int port, Path fileDir) throws IOException {
        Files.createDirectories(fileDir);
        BigddgServer bigddg = new BigddgServer(fileDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", bigddg::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        LOGGER.info("bigddg stand-in listening on {}, files in {}", server.getAddress(), fileDir);
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("POST".equals(method) && path.startsWith(BATCH_DEAL)) {
                JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                reply(exchange, 200, batchDeal(path.substring(BATCH_DEAL.length()), body == null ? new JSONObject() : body));
            } else if ("POST".equals(method) && path.equals(FILE_IMPORT)) {
                reply(exchange, 200, importFile(exchange));
            } else if ("GET".equals(method) && path.startsWith(FILE_EXPORT)) {
                exportFile(exchange, path.substring(FILE_EXPORT.length()));
            } else {
                reply(exchange, 404, result(false, "NOT_FOUND", null));
            }
        } catch (RuntimeException e) {
            LOGGER.error("bigddg stand-in failed on {}", exchange.getRequestURI(), e);
            reply(exchange, 500, result(false, "SYSTEM_ERROR", null));
        }
    }

    private synchronized JSONObject batchDeal(String action, JSONObject body) {
        if ("createInstance".equals(action)) {
            String code = body.getString("code");
            String name = body.getString("name");
            if (code == null || name == null) {
                return result(false, "PARAM_ERROR", null);
            }
            boolean nameInUse = instances.values().stream().anyMatch(i -> i.code.equals(code) && i.name.equals(name)
                    && ("INIT".equals(i.status) || "RUNNING".equals(i.status)));
            if (nameInUse) {
                return result(false, "INSTANCE_NAME_ALREADY", null);
            }
            Instance instance = new Instance(String.valueOf(sequence.incrementAndGet()), code, name);
            addExtraInfo(instance, body);
            instances.put(instance.id, instance);
            return result(true, null, instance.id);
        }
        if ("search".equals(action)) {
            return result(true, null, search(body));
        }
        Instance instance = instances.get(body.getString("batchDealInstanceId"));
        if (instance == null) {
            return result(false, "INSTANCE_NOT_EXIST", null);
        }
        switch (action) {
            case "submitInstance":
                return transit(instance, "INIT", "RUNNING");
            case "finishInstance":
                addExtraInfo(instance, body);
                return transit(instance, "RUNNING", "FINISH");
            case "failInstance":
                addExtraInfo(instance, body);
                return transit(instance, null, "FAIL");
            default:
                return result(false, "NOT_FOUND", null);
        }
    }

    /**
     * Moves the instance to the next status when it is in the expected one (any status when
     * expected is null, save an ended one).
     */
    private static JSONObject transit(Instance instance, String expected, String next) {
        boolean ended = "FINISH".equals(instance.status) || "FAIL".equals(instance.status);
        if (ended || (expected != null && !expected.equals(instance.status))) {
            return result(false, "INSTANCE_STATUS_ERROR", null);
        }
        instance.status = next;
        if (!"RUNNING".equals(next)) {
            instance.gmtEnd = LocalDateTime.now().format(TIME);
        }
        return result(true, null, null);
    }

    private static void addExtraInfo(Instance instance, JSONObject body) {
        JSONObject extraInfo = body.getJSONObject("extraInfo");
        if (extraInfo != null) {
            instance.extraInfo.putAll(extraInfo);
        }
    }

    /**
     * One page (pageNum from 1) of the instances of the code, newest first.
     */
    private JSONObject search(JSONObject body) {
        String code = body.getString("code");
        int pageNum = Math.max(1, body.getIntValue("pageNum"));
        int pageSize = body.getInteger("pageSize") == null ? 10 : Math.max(1, body.getIntValue("pageSize"));
        List<Instance> matched = instances.values().stream().filter(i -> code == null || i.code.equals(code))
                .sorted(Comparator.comparingLong((Instance i) -> Long.parseLong(i.id)).reversed())
                .collect(Collectors.toList());
        List<JSONObject> data = matched.stream().skip((long) (pageNum - 1) * pageSize).limit(pageSize).map(i -> {
            JSONObject dto = new JSONObject(new LinkedHashMap<>());
            dto.put("id", i.id);
            dto.put("name", i.name);
            dto.put("status", i.status);
            dto.put("gmtBegin", i.gmtBegin);
            dto.put("gmtEnd", i.gmtEnd);
            dto.put("extraInfo", i.extraInfo);
            return dto;
        }).collect(Collectors.toList());
        JSONObject page = new JSONObject(new LinkedHashMap<>());
        page.put("total", (long) matched.size());
        page.put("totalPage", (matched.size() + pageSize - 1) / pageSize);
        page.put("pageSize", pageSize);
        page.put("pageNum", pageNum);
        page.put("data", data);
        return page;
    }

    private JSONObject importFile(HttpExchange exchange) throws IOException {
        String fileName = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("fileName=")) {
                fileName = URLDecoder.decode(pair.substring("fileName=".length()), StandardCharsets.UTF_8);
            }
        }
        if (fileName == null || fileName.isBlank() || fileName.contains("/") || fileName.contains("\\")) {
            return result(false, "PARAM_ERROR", null);
        }
        String fileId = UUID.randomUUID().toString().replace("-", "");
        Path dir = Files.createDirectories(fileDir.resolve(fileId));
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, dir.resolve(fileName));
        }
        LOGGER.info("stored file {} as {}", fileName, fileId);
        return result(true, null, fileId);
    }

    private void exportFile(HttpExchange exchange, String fileId) throws IOException {
        Path dir = fileDir.resolve(fileId).normalize();
        List<Path> files = new ArrayList<>();
        if (!fileId.isEmpty() && dir.getParent().equals(fileDir.normalize()) && Files.isDirectory(dir)) {
            try (Stream<Path> list = Files.list(dir)) {
                list.forEach(files::add);
            }
        }
        if (files.isEmpty()) {
            reply(exchange, 404, result(false, "FILE_NOT_EXIST", null));
            return;
        }
        Path file = files.get(0);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename*=UTF-8''"
                + URLEncoder.encode(file.getFileName().toString(), StandardCharsets.UTF_8).replace("+", "%20"));
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static JSONObject result(boolean success, String errorCode, Object data) {
        JSONObject result = new JSONObject(new LinkedHashMap<>());
        result.put("success", success);
        result.put("errorCode", errorCode);
        result.put("data", data);
        return result;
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
     * A batch deal instance; times are "yyyy-MM-dd HH:mm:ss".
     */
    private static final class Instance {
        private final String id;
        private final String code;
        private final String name;
        private final String gmtBegin = LocalDateTime.now().format(TIME);
        private final Map<String, Object> extraInfo = new LinkedHashMap<>();
        private String status = "INIT";
        private String gmtEnd;

        private Instance(String id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }
    }
}
