package com.rallavex.bigmeta.stubs.algorithm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the REST classification-algorithm service that the mining RestAlgorithm posts to,
 * which cannot be had here. {@code POST <any path>} takes {"algorithmCode", "params": [{"value", ...}]}
 * and answers {"results": [{"RESULT": Boolean, "params": param}]}, one result per param in order.
 * The algorithm code carries the algorithm itself: {@code regex:<pattern>} is true for a value the
 * whole pattern matches (case-insensitive), {@code dict:<word>,<word>...} for a value equal to one
 * of the words (case-insensitive). An unknown code or a bad body is answered 400.
 * Argument: [port], default 18085.
 */
public final class AlgorithmServer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AlgorithmServer.class);

    private static final String REGEX = "regex:";

    private static final String DICT = "dict:";

    private AlgorithmServer() {
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18085);
    }

    /**
     * Starts the server on 127.0.0.1:port (0 picks a free port, see getAddress()).
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AlgorithmServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        LOGGER.info("classification algorithm stand-in listening on {}", server.getAddress());
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, error("only POST is served"));
            return;
        }
        try {
            JSONObject input = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Predicate<String> algorithm = input == null ? null : algorithm(input.getString("algorithmCode"));
            JSONArray params = input == null ? null : input.getJSONArray("params");
            if (algorithm == null || params == null) {
                reply(exchange, 400, error("body needs a known algorithmCode (regex:... or dict:...) and params"));
                return;
            }
            JSONArray results = new JSONArray();
            for (int i = 0; i < params.size(); i++) {
                JSONObject param = params.getJSONObject(i);
                String value = param == null ? null : param.getString("value");
                JSONObject result = new JSONObject(new LinkedHashMap<>());
                result.put("RESULT", value != null && algorithm.test(value));
                result.put("params", param);
                results.add(result);
            }
            JSONObject output = new JSONObject();
            output.put("results", results);
            reply(exchange, 200, output);
        } catch (RuntimeException e) {
            LOGGER.error("classification algorithm stand-in failed on {}", exchange.getRequestURI(), e);
            reply(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    /**
     * The test a value must pass under the code, or null for an unknown code.
     */
    private static Predicate<String> algorithm(String code) {
        if (code == null) {
            return null;
        }
        if (code.startsWith(REGEX)) {
            try {
                Pattern pattern = Pattern.compile(code.substring(REGEX.length()), Pattern.CASE_INSENSITIVE);
                return value -> pattern.matcher(value).matches();
            } catch (PatternSyntaxException e) {
                return null;
            }
        }
        if (code.startsWith(DICT)) {
            Set<String> words = new HashSet<>();
            Arrays.stream(code.substring(DICT.length()).split(",")).map(w -> w.trim().toLowerCase())
                    .filter(w -> !w.isEmpty()).forEach(words::add);
            return value -> words.contains(value.trim().toLowerCase());
        }
        return null;
    }

    private static JSONObject error(String message) {
        JSONObject error = new JSONObject();
        error.put("error", message);
        return error;
    }

    private static void reply(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
