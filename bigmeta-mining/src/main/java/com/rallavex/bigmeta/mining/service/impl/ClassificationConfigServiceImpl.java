/*
 * Manages per-tenant data classification configurations. Writes validate the rule sets, persist
 * through DataClassificationMapper, then evict the "classification" cache entry keyed
 * code_tenantId and publish an ADD, UPDATE or DELETE event through the message producer. Reads
 * build MyBatis-Plus wrappers and convert rows with DataClassificationConvertor. Tier lookups go
 * through DataTierMapper by id. Versions start at 1 and go up on each real change, and deletes
 * rename the code before soft-deleting.
 */
package com.rallavex.bigmeta.mining.service.impl;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.RandomUtils;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.classification.DataClassificationDO;
import com.rallavex.bigmeta.dao.dataobj.tier.DataTierDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DataClassificationMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.DataTierMapper;
import com.rallavex.bigmeta.dependency.message.event.MessageEventType;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationMessageProducer;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationQuery;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationTier;
import com.rallavex.bigmeta.mining.classification.dataclassification.utils.DataClassificationConstant;
import com.rallavex.bigmeta.mining.classification.loader.DataClassificationConvertor;
import com.rallavex.bigmeta.mining.classification.rule.OperatorType;
import com.rallavex.bigmeta.mining.classification.rule.Rule;
import com.rallavex.bigmeta.mining.classification.rule.RuleFunction;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;
import com.rallavex.bigmeta.mining.service.ClassificationConfigService;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.stereotype.Component;

/**
 * @ClassName ClassificationConfigServiceImpl
 */
@Component
public class ClassificationConfigServiceImpl implements ClassificationConfigService {

    private static final Logger log = LoggerFactory.getLogger(ClassificationConfigServiceImpl.class);

    @Autowired
    private DataClassificationMapper dataClassificationMapper;

    @Autowired
    private DataClassificationMessageProducer messageProducer;

    @Resource
    private DataTierMapper dataTierMapper;

    /**
     * Optional bean; when it is absent, evictCache does nothing and only the annotation on
     * sendMessage can evict.
     */
    @Autowired(required = false)
    private CacheManager cacheManager;

    /**
     * Filled from a SpEL map literal in configuration; each value is a comma-separated list of
     * key:value pairs that getDataDictionary parses.
     */
    @Value("#{${bigmeta.classification.data-dictionary}}")
    private Map<String, String> classificationDataDictionary;

    /**
     * Validates the rules, maps the model to a DO with version 1 and inserts it. It then copies
     * the generated id onto the caller's model, evicts the cache, publishes ADD, and returns the
     * id.
     */
    @Override
    public Long insert(DataClassificationModel dataClassificationModel) {
        checkConfig(dataClassificationModel);

        Checker.checkNotNull(dataClassificationModel, SystemErrorCode.PARAMS_CHECK_ERROR_1, "dataClassification can not be null");
        dataClassificationModel.checkValid();
        DataClassificationDO dataClassificationDO = DataClassificationConvertor.INSTANCE.map(dataClassificationModel);
        dataClassificationDO.setVersion(1L);
        dataClassificationMapper.insert(dataClassificationDO);
        // The id is set before sendMessage so the ADD event carries it.
        dataClassificationModel.setId(dataClassificationDO.getId());

        sendMessage(dataClassificationModel, MessageEventType.ADD);

        return dataClassificationDO.getId();
    }

    /**
     * A null query selects every row. Otherwise a non-blank code, a non-null id and a non-null
     * tenant id each add an equality condition, so a query with none set also matches every row.
     */
    @Override
    public List<DataClassificationModel> query(DataClassificationQuery dataClassificationQuery) {
        LambdaQueryWrapper<DataClassificationDO> queryWrapper = new LambdaQueryWrapper<>();
        List<DataClassificationDO> dataClassificationDOList = null;
        if (dataClassificationQuery == null) {
            dataClassificationDOList = dataClassificationMapper.selectList(Wrappers.emptyWrapper());
        } else {
            if(StringUtils.isNotBlank(dataClassificationQuery.getCode())){
                queryWrapper.eq(DataClassificationDO::getCode, dataClassificationQuery.getCode());
            }
            if (dataClassificationQuery.getId() != null) {
                queryWrapper.eq(BaseDO::getId, dataClassificationQuery.getId());
            }
            if (dataClassificationQuery.getTenantId() != null) {
                queryWrapper.eq(BaseDO::getTenantId, dataClassificationQuery.getTenantId());
            }
            dataClassificationDOList = dataClassificationMapper.selectList(queryWrapper);
        }
        // No match gives an empty list rather than null.
        if (CollectionUtils.isEmpty(dataClassificationDOList)) {
            return Collections.emptyList();
        }
        return dataClassificationDOList.stream().map(DataClassificationConvertor.INSTANCE::map2DataClassification).collect(Collectors.toList());
    }

    /**
     * Rejects a null code or tenant id through Checker. It returns the first matching row as a
     * model, or null when nothing matches; any further matches are ignored.
     */
    @Override
    public DataClassificationModel queryByCodeAndTenantId(String classificationCode, Long tenantId) {

        Checker.check(classificationCode != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "classification code can not be null");
        Checker.check(tenantId != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenant id can not be null");

        QueryWrapper<DataClassificationDO> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(DataClassificationDO::getCode, classificationCode)
                .eq(BaseDO::getTenantId, tenantId);
        List<DataClassificationDO> dataClassificationDOList = dataClassificationMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(dataClassificationDOList)) {
            return null;
        }
        Optional<DataClassificationDO> optional = dataClassificationDOList.stream().findFirst();
        return optional.map(DataClassificationConvertor.INSTANCE::map2DataClassification).orElse(null);
    }

    /**
     * Requires a non-empty code set, so the IN clause always has values, and a tenant id. Unlike
     * query, it returns null rather than an empty list when no code matches, so callers must check
     * for null.
     */
    @Override
    public List<DataClassificationModel> queryClassificationList(Set<String> classifySet, Long tenantId) {
        Checker.check(CollectionUtils.isNotEmpty(classifySet), SystemErrorCode.PARAMS_CHECK_ERROR_1, "classification code set can not be empty");
        Checker.check(tenantId != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "tenant id can not be null");
        QueryWrapper<DataClassificationDO> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().in(DataClassificationDO::getCode, classifySet)
                .eq(BaseDO::getTenantId, tenantId);
        List<DataClassificationDO> dataClassificationDOList = dataClassificationMapper.selectList(queryWrapper);
        if (CollectionUtils.isEmpty(dataClassificationDOList)) {
            return null;
        }
        return DataClassificationConvertor.INSTANCE.map2DataClassificationList(dataClassificationDOList);
    }

    /**
     * Needs a model id that points at an existing row with the same tenant id, so an update can
     * never move a configuration to another tenant.
     */
    @Override
    public void update(DataClassificationModel dataClassificationModel) {
        Checker.check(dataClassificationModel.getId() != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "id can not be empty");
        checkConfig(dataClassificationModel);
        DataClassificationDO dataClassificationDO = dataClassificationMapper.selectById(dataClassificationModel.getId());
        Checker.check(dataClassificationDO != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "there is no the dataClassificationDO of id:{}", dataClassificationModel.getId());
        Checker.check(Objects.equals(dataClassificationModel.getTenantId(), dataClassificationDO.getTenantId()), SystemErrorCode.PARAMS_CHECK_ERROR_1, "can not modify classification tenant");

        // The stored row is converted back to a model so equality is judged on the same type the
        // caller sent.
        DataClassificationModel existDataClassificationModel = DataClassificationConvertor.INSTANCE.map2DataClassification(dataClassificationDO);
        // If equals finds no difference, nothing is written, no version is bumped and no event or
        // eviction happens.
        if (Objects.equals(dataClassificationModel, existDataClassificationModel)) {
            LogUtils.info(log, "classification not changed, id:{}", dataClassificationModel.getId());
            return;
        }
        // checkValid runs only after the no-change return, so an unchanged model returns without
        // it.
        dataClassificationModel.checkValid();

        DataClassificationDO updateDO = DataClassificationConvertor.INSTANCE.map(dataClassificationModel);
        // The new version comes from the stored row, not the caller: stored version 3 is written
        // as 4 whatever version the model carried.
        updateDO.setVersion(existDataClassificationModel.getVersion() + 1L);
        dataClassificationMapper.updateById(updateDO);
        sendMessage(dataClassificationModel, MessageEventType.UPDATE);
    }

    /**
     * Finds the row by tenant and code; an unknown code returns quietly, with no eviction and no
     * event.
     */
    @Override
    public void deleteById(String code, Long tenantId) {
        Checker.check(code != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "dataClassification code can not be null");
        Checker.check(tenantId != null, SystemErrorCode.PARAMS_CHECK_ERROR_1, "dataClassification tenantId can not be null");

        LambdaQueryWrapper<DataClassificationDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(BaseDO::getTenantId, tenantId);
        queryWrapper.eq(DataClassificationDO::getCode, code);

        DataClassificationDO dataClassificationDO = dataClassificationMapper.selectOne(queryWrapper);
        if (dataClassificationDO == null) {
            return;
        }
        // The original code is kept because the row's code is replaced next, and the cache key
        // uses the original.
        String originalCode = dataClassificationDO.getCode();
        // After the suffix the deleted row no longer matches lookups by its original code for that
        // tenant.
        dataClassificationDO.setCode(RandomUtils.appendRandomString(dataClassificationDO.getCode()));
        dataClassificationDO.setIsDeleted(true);
        dataClassificationDO.setGmtDelete(LocalDateTime.now());
        dataClassificationMapper.updateById(dataClassificationDO);
        // updateById leaves out the logic-delete column, so the row is marked deleted here
        dataClassificationMapper.deleteById(dataClassificationDO.getId());
        // Evicts under the original code. The model built next carries the suffixed code, so
        // sendMessage evicts that key and the DELETE event carries the suffixed code too.
        evictCache(originalCode, tenantId);
        DataClassificationModel dataClassificationModel = DataClassificationConvertor.INSTANCE.map2DataClassification(dataClassificationDO);
        sendMessage(dataClassificationModel, MessageEventType.DELETE);
    }

    /**
     * Loads all tiers in one batch call. Ids with no row are simply absent from the result, and no
     * rows gives an empty list.
     */
    @Override
    public List<DataClassificationTier> queryTierCodeList(List<Long> tireIds) {
        List<DataTierDO> dataTierDOList = dataTierMapper.selectBatchIds(tireIds);
        if (CollectionUtils.isEmpty(dataTierDOList)) {
            return Collections.emptyList();
        }
        return dataTierDOList.stream().map(DataClassificationConvertor.INSTANCE::map).collect(Collectors.toList());
    }

    /**
     * Wraps the single id in a list and requires exactly one tier back, else Checker fails with a
     * message naming the id; the tier's code is returned.
     */
    @Override
    public String queryTierCode(Long tireId) {
        List<DataClassificationTier> dataClassificationTiers = queryTierCodeList(Lists.newArrayList(tireId));
        Checker.check(CollectionUtils.isNotEmpty(dataClassificationTiers) && dataClassificationTiers.size() == 1, SystemErrorCode.PARAMS_CHECK_ERROR_1,String.format("query by tier id:%d should return one data object", tireId));
        return dataClassificationTiers.get(0).getCode();
    }

    /**
     * Evicts the entry code_tenantId (code C1 and tenant 7 give key C1_7) through both the
     * annotation and the explicit evictCache call, then hands the model and event type to the
     * producer.
     */
    @CacheEvict(value = "classification", key = "#dataClassificationModel.code + '_' + #dataClassificationModel.tenantId")
    public void sendMessage(DataClassificationModel dataClassificationModel, MessageEventType eventType) {

        evictCache(dataClassificationModel.getCode(), dataClassificationModel.getTenantId());
        messageProducer.sendMessage(dataClassificationModel, eventType);
    }

    /**
     * Does nothing when there is no CacheManager or no cache named classification.
     */
    private void evictCache(String code, Long tenantId) {
        Cache cache = cacheManager == null ? null : cacheManager.getCache("classification");
        if (cache != null) {
            cache.evict(code + "_" + tenantId);
        }
    }

    /**
     * Turns each configured entry into a nested map: under key k the value "a:1,b:2" becomes k ->
     * {a=1, b=2}. Entries whose value is null are left out of the result.
     */
    public Map<String, Map<String, String>> getDataDictionary() {

        Map<String, Map<String, String>> result = new HashMap<>(8);

        try {
            for (String key : classificationDataDictionary.keySet()) {
                Map<String, String> dataMap = new HashMap<>(8);
                String value = classificationDataDictionary.get(key);
                if (value != null) {
                    String[] datas = value.split(",");
                    for (String data : datas) {
                        // Parts are not trimmed, so "a: 1" maps a to " 1". In "a:b:c" only b is
                        // kept, and a repeated inner key keeps the last value.
                        String[] kv = data.split(":");
                        // A pair with no colon makes kv[1] throw; that, or a null dictionary map,
                        // is logged and rethrown as GET_CLASSIFICATION_DATA_DICTIONARY_ERROR.
                        dataMap.put(kv[0], kv[1]);
                    }
                    result.put(key, dataMap);
                }

            }
            return result;
        } catch (Exception e) {
            LogUtils.error(log, e, "get classification data dictionary error ");
            throw new BigMetaException(MiningErrorCode.GET_CLASSIFICATION_DATA_DICTIONARY_ERROR, e);
        }
    }

    /**
     * Rejects a config that has neither a classification rule set nor an algorithm.
     */
    private void checkConfig(DataClassificationModel config) {
        RuleSet classificationRuleSet = config.getClassificationRuleSet();
        Algorithm algorithm = config.getAlgorithm();
        if (classificationRuleSet == null && algorithm == null) {
            throw new BigMetaException(MiningErrorCode.RULE_ENTITY_PARSE_ERROR);
        }

        // Pre-rules are checked whenever a pre-rule set is present, whether or not there is a
        // classification rule set.
        if (null != config.getPreRuleSet()) {
            checkRules(config.getPreRuleSet().getRules());
        }

        // A config with only an algorithm, or with an empty rule list, passes without a logic
        // type.
        if (classificationRuleSet == null) {
            return;
        }
        if (CollectionUtils.isEmpty(classificationRuleSet.getRules())) {
            return;
        }
        // A logic type is required only once there are rules to combine.
        Checker.check(classificationRuleSet.getLogicType() != null, MiningErrorCode.RULE_ENTITY_PARSE_ERROR, "Classification rule logical operator cannot be empty");
        checkRules(classificationRuleSet.getRules());
    }

    /**
     * Each rule needs a left entity, a left property, an operator and at least one right value,
     * else RULE_ENTITY_PARSE_ERROR.
     */
    private void checkRules(List<Rule> rules) {
        for (Rule rule : rules) {
            if (null == rule.getLeftEntity()
                    || null == rule.getLeftProperty()
                    || null == rule.getOperatorType()
                    || CollectionUtils.isEmpty(rule.getRightValues())) {
                throw new BigMetaException(MiningErrorCode.RULE_ENTITY_PARSE_ERROR);
            }
            // SUBSTRING needs exactly LEFT_FUNCTION_PARAMS_SIZE parameters, and the first two must
            // parse as int: [0, 3] passes while [a, 3] fails.
            if (RuleFunction.SUBSTRING.equals(rule.getLeftFunction())) {
                if (CollectionUtils.isEmpty(rule.getLeftFunctionParams()) || rule.getLeftFunctionParams().size() != DataClassificationConstant.LEFT_FUNCTION_PARAMS_SIZE) {
                    throw new BigMetaException(MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1);
                }
                // substring start and end must be integers
                try {
                    Integer.parseInt(rule.getLeftFunctionParams().get(0));
                    Integer.parseInt(rule.getLeftFunctionParams().get(1));
                } catch (NumberFormatException e) {
                    throw new BigMetaException(MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1);
                }
            }
            // BETWEEN needs at least two right values, and only the first two must parse as
            // Integer: [1, 10, x] passes while [1] or [1, ten] fail.
            if (OperatorType.BETWEEN.equals(rule.getOperatorType())) {
                if (rule.getRightValues().size() < 2) {
                    throw new BigMetaException(MiningErrorCode.BETWEEN_RIGHT_VALUE_MUST_TWO_NUMBER_1);
                }
                // between bounds must be integers
                try {
                    Integer.valueOf(rule.getRightValues().get(0));
                    Integer.valueOf(rule.getRightValues().get(1));
                } catch (Exception e) {
                    throw new BigMetaException(MiningErrorCode.BETWEEN_RIGHT_VALUE_MUST_TWO_NUMBER_1);
                }
            }
        }
    }

}
