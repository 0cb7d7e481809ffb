/*
 * Scores parameter maps with a PMML model through the JPMML evaluator and returns the decoded
 * outputs as plain maps. The model file is loaded lazily: execute, check and tryRun reach the
 * synchronized init, which builds the evaluator once under the inherited isInit flag. Load and
 * scoring failures surface as BigMetaException.
 */
package com.rallavex.bigmeta.mining.classification.algorithm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.jpmml.evaluator.Evaluator;
import org.jpmml.evaluator.EvaluatorUtil;
import org.jpmml.evaluator.LoadingModelEvaluatorBuilder;
import org.jpmml.evaluator.ModelEvaluator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressFBWarnings
public class PmmlAlgorithm extends Algorithm{
    private static final Logger log = LoggerFactory.getLogger(PmmlAlgorithm.class);
    private final String pmmlFilePath;
    private Evaluator evaluator;

    public PmmlAlgorithm(AlgorithmType type, String pmmlFilePath) {
        super(type, pmmlFilePath);
        this.pmmlFilePath = pmmlFilePath;
    }

    @Override
    public List<Map<String, Object>> batchExecute(List<Map<String, Object>> params) {
        if (CollectionUtils.isEmpty(params)) {
            return null;
        }
        // Empty or null maps in the list yield null entries, because execute returns null for
        // them.
        return params.stream().map(this::execute).collect(Collectors.toList());
    }

    @Override
    public List<Map<String, Object>> tryRun(Object ...params) {
        Checker.check(params != null && params.length >= 1,
                SystemErrorCode.PARAMS_CHECK_ERROR_1, "pmml algorithm try run params must more than zero");
        List<Map<String, Object>> resultList = new ArrayList<>(params.length);

        // Round-tripping through JSON converts each argument, whether a map or a bean, into a
        // String-keyed map.
        List<Map<String, Object>> paramsList = JSON.parseObject(JSON.toJSONString(params), new TypeReference<List<Map<String, Object>>>() {});
        for (Map<String, Object> param : paramsList) {
            final Map<String, Object> executed = execute(param);
            // An empty input map gives a null result from execute, so an empty map takes its place
            // and still receives the echoed param.
            final Map<String, Object> resultItemMap = executed == null ? new HashMap<>() : executed;
            resultItemMap.put("param", param);
            resultList.add(resultItemMap);
        }
        return resultList;
    }

    @Override
    public synchronized void init() {
        if (!isInit) {
            this.evaluator = loadModelEvaluator(pmmlFilePath);
            isInit = true;
        }
    }

    @Override
    public Map<String, Object> execute(Map<String, Object> param) {
        try {
            // Checked before init, so empty input never triggers model loading.
            if (param == null || param.isEmpty()) {
                return null;
            }
            init();
            return doExecute(evaluator, param);
        } catch (Exception e) {
            // Load failures from init are wrapped again here, so callers see
            // EXECUTE_ALGORITHM_ERROR with the load error as its cause.
            throw new BigMetaException(MiningErrorCode.EXECUTE_ALGORITHM_ERROR, e);
        }
    }

    private Evaluator loadModelEvaluator(String filePath) {
        try {
            final ModelEvaluator<?> evaluator = new LoadingModelEvaluatorBuilder()
                    .load(new File(PathHandler.getHandledPath(filePath)))
                    .build();
            // verify runs the model's embedded verification data, if present, so a mismatched
            // model fails at load time.
            evaluator.verify();
            return evaluator;
        } catch (Exception e) {
            LogUtils.error(log, "load pmml model error", e);
            // The cause is logged but not attached; the exception carries only the configured
            // path.
            throw new BigMetaException(MiningErrorCode.PMML_LOAD_ERROR_1, filePath);
        }
    }

    @Override
    public void check() {
        init();
        // Forces loading, then verifies again; on the first call the model is verified twice
        // because loading already did so.
        this.evaluator.verify();
    }

    private Map<String, Object> doExecute(Evaluator evaluator, Map<String, Object> params) {
        init();
        Map<String, ?> results = evaluator.evaluate(params);
        // decodeAll unwraps JPMML result objects, such as target and probability values, into
        // plain Java values.
        results = EvaluatorUtil.decodeAll(results);
        return convert2Json(results);
    }

    /**
     * Copies into a HashMap so callers, such as tryRun adding the param key, can modify the
     * result.
     */
    private Map<String, Object> convert2Json(Map<String, ?> results) {
        final Map<String, Object> map = new HashMap<>();
        if (results == null || results.isEmpty()) {
            return map;
        }
        final Set<? extends Map.Entry<String, ?>> entries = results.entrySet();
        for (Map.Entry<String, ?> entry : entries) {
            map.put(entry.getKey(), entry.getValue());
        }
        return map;
    }

    public String getPmmlFilePath() {
        return pmmlFilePath;
    }

}
