/*
 * Runs a user-supplied MetaAlgorithm from a local jar located by a JSON config of baseDir and
 * jarFileName. The synchronized init loads and initializes it once; batchExecute is the only path
 * to it, with execute sending a one-element batch and tryRun flattening list arguments into one
 * batch.
 */
package com.rallavex.bigmeta.mining.classification.algorithm.jar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.facade.spi.AlgorithmResult;
import com.rallavex.bigmeta.facade.spi.MetaAlgorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: user jar 规则 基于本机器jar的规则
 */
public class JarAlgorithm extends Algorithm {
    private static final Logger log = LoggerFactory.getLogger(JarAlgorithm.class);
    /**
     * Created and initialized by loadAndInitialMetaAlgoClass, then shared by all executions after
     * init.
     */
    private MetaAlgorithm metaAlgorithm;

    public JarAlgorithm(AlgorithmType type, String config) {
        super(type, config);
    }

    @Override
    public synchronized void init() {
        if (!isInit) {
            this.metaAlgorithm = loadAndInitialMetaAlgoClass();
            isInit = true;
        }
    }

    private MetaAlgorithm loadAndInitialMetaAlgoClass() {
        final JarAlgoConfig jarAlgoConfig;
        try {
            jarAlgoConfig = parseJarAlgoConfig(config);
        } catch (Exception e) {
            throw new BigMetaException(MiningErrorCode.PARSE_JAR_CONFIG_ERROR_1, config);
        }
        LogUtils.info(log, "begin load jar path:{}", config);
        try {
            // A null baseDir throws inside this try and is reported as a jar load error.
            final String absolutePath = getAbsolutePath(jarAlgoConfig.getBaseDir(), jarAlgoConfig.getJarFileName());
            final Class<?> cls = JarClassLoaderHelper.loadClass(absolutePath);
            // Requires a public no-argument constructor; the cast fails if the named class does
            // not implement MetaAlgorithm.
            this.metaAlgorithm = (MetaAlgorithm) cls.newInstance();
            // Assigns the field as well as returning it, so check also replaces the instance that
            // execute uses.
            this.metaAlgorithm.init();
            return metaAlgorithm;
        } catch (Exception e) {
            throw new BigMetaException(MiningErrorCode.LOAD_JAR_ALGORITHM_ERROR, e);
        }
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> param) {
        if (param == null || param.isEmpty()) {
            return null;
        }
        final List<Map<String, Object>> resultList = batchExecute(Lists.newArrayList(param));
        Checker.check(CollectionUtils.isNotEmpty(resultList),
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "jar algorithm result is empty");
        // The implementation must return exactly one result for a one-element batch; an empty
        // result list already failed the check above.
        Checker.check(resultList.size() == 1,
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "jar algorithm result list size must matches params size");
        return resultList.get(0);
    }

    private JarAlgoConfig parseJarAlgoConfig(String json) {
        Checker.check(StringUtils.isNotBlank(json), SystemErrorCode.PARAMS_CHECK_ERROR_1, "jar algorithm config can not be empty!");
        return JSON.parseObject(config, JarAlgoConfig.class);
    }

    private String getAbsolutePath(String baseDir, String fileName) {
        // Avoids a doubled separator: /opt/algo/ and /opt/algo both give /opt/algo/x.jar for
        // x.jar.
        if (baseDir.endsWith("/")) {
            return baseDir + fileName;
        } else {
            return baseDir + "/" + fileName;
        }
    }

    @Override
    public List<Map<String, Object>> tryRun(Object ... params) {
        // Every argument must itself be a List; a single non-list argument rejects the whole call.
        if (params == null || params.length == 0 ||
                !Arrays.stream(params).allMatch(p -> p instanceof List)) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1,
                    "jar algorithm in params type error,must type of List<Map<String,Object>>");
        }
        //每个参数都是一维列表
        final List<Map<String, Object>> paramList = new ArrayList<>();
        for (Object param : params) {
            // Each list is round-tripped through JSON into maps and appended, so tryRun(listOfTwo,
            // listOfOne) runs one batch of three.
            paramList.addAll(JSON.parseObject(JSON.toJSONString(param), new TypeReference<List<Map<String, Object>>>() {}));
        }
        return batchExecute(paramList);
    }

    @Override
    public void check() {
        // Loads a fresh class loader and instance on each call, without consulting or setting
        // isInit.
        loadAndInitialMetaAlgoClass();
    }

    /**
     * try run & execute
     */
    @Override
    public List<Map<String, Object>> batchExecute(List<Map<String, Object>> params) {
        // Runs before the empty check, so even an empty batch loads the jar.
        init();
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        final List<AlgorithmResult> resultList = metaAlgorithm.execute(params);
        if (CollectionUtils.isEmpty(resultList)) {
            // Null from the implementation becomes an empty list, unlike null input, which returns
            // null.
            return Collections.emptyList();
        }
        List<Map<String, Object>> results = new ArrayList<>();
        for (AlgorithmResult algorithmResult : resultList) {
            Map<String, Object> map = new HashMap<>();
            // Keys are RESULT and params (plural); the echoed params are whatever the
            // implementation set, not the original input map.
            map.put("RESULT", algorithmResult.getResult());
            map.put("params", algorithmResult.getParam());
            results.add(map);
        }
        return results;
    }
}
