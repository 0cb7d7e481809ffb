/*
 * Runs a classification algorithm over HTTP. The JSON config is parsed into a RestAlgoConfig,
 * whose code and path drive each request. A batch of parameter maps is posted as a RestAlgoInput,
 * and the response's result list is returned. init parses the config and builds the client once,
 * and execute, tryRun and batchExecute all reach it before posting.
 */
package com.rallavex.bigmeta.mining.classification.algorithm.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.http.HttpClient;
import com.rallavex.bigmeta.common.http.HttpConfig;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class RestAlgorithm extends Algorithm {

    private RestAlgoConfig restAlgoConfig;
    private HttpClient httpClient;

    public RestAlgorithm(AlgorithmType type, String config) {
        super(type, config);
    }

    @Override
    public synchronized void init() {
        // isInit is inherited from Algorithm; if parseConfig throws, the flag stays false, so the
        // next call parses again.
        if (!isInit) {
            restAlgoConfig = parseConfig(config);
            httpClient = HttpClient.getInstanceWithConfig(new HttpConfig());
            isInit = true;
        }
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> param) {
        List<Map<String, Object>> list = batchExecute(Lists.newArrayList(param));
        // A batch of one must come back as exactly one result; for example, two results for one
        // input fail the second check.
        Checker.check(CollectionUtils.isNotEmpty(list), SystemErrorCode.PARAMS_CHECK_ERROR_1, "rest algorithm result is empty");
        Checker.check(list.size() == 1, SystemErrorCode.PARAMS_CHECK_ERROR_1, "rest algorithm result list size must matches params size");
        return list.get(0);
    }

    @Override
    public List<Map<String, Object>> tryRun(Object... params) {
        // Accepts exactly one argument, and it must be a List: tryRun(list) passes, while
        // tryRun(map) or tryRun(list, x) fails.
        Checker.check(params != null && params.length == 1 && (params[0] instanceof List), SystemErrorCode.PARAMS_CHECK_ERROR_1, "rest params error");
        Object param = params[0];
        // Serialising and parsing again turns the list's elements, whatever their class, into
        // plain string-keyed maps.
        List<Map<String, Object>> json = JSON.parseObject(JSON.toJSONString(param), new TypeReference<List<Map<String, Object>>>() {
        });
        init();
        return batchExecute(restAlgoConfig, httpClient, json);
    }

    @Override
    public void check() {
        // Only parses, so that a bad config surfaces as a BigMetaException; the result is
        // discarded and isInit is left untouched.
        parseConfig(this.config);
    }

    private RestAlgoConfig parseConfig(String config) {
        try {
            return JSON.parseObject(config, RestAlgoConfig.class);
        } catch (Exception e) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, "rest config is invalid:" + config);
        }
    }

    @Override
    public List<Map<String, Object>> batchExecute(List<Map<String, Object>> params) {
        init();
        return batchExecute(restAlgoConfig, httpClient, params);
    }

    /**
     * Sends the whole list in one request; nothing here compares the number of results with the
     * number of params.
     */
    private List<Map<String, Object>> batchExecute(RestAlgoConfig algoConfig, HttpClient client, List<Map<String, Object>> params) {
        init();
        RestAlgoInput restAlgoInput = new RestAlgoInput();
        restAlgoInput.setAlgorithmCode(algoConfig.getCode());
        restAlgoInput.setParams(params);
        Map<String, Object> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf8");
        RestAlgoOutput restAlgoOutput = client.post(algoConfig.getPath(), headers, restAlgoInput, RestAlgoOutput.class);
        // A null response or an empty result list fails the check; a non-empty list is returned as
        // is.
        Checker.check(restAlgoOutput != null && CollectionUtils.isNotEmpty(restAlgoOutput.getResults()), SystemErrorCode.PARAMS_CHECK_ERROR_1, "rest algorithm result is invalid");
        return restAlgoOutput.getResults();
    }

    /**
     * Returns null until init has run, since the config is parsed lazily.
     */
    public RestAlgoConfig getRestAlgoConfig() {
        return restAlgoConfig;
    }

    /**
     * A client set after init is kept for later calls, but one set before init is overwritten when
     * init creates its own.
     */
    public void setHttpClient(HttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
