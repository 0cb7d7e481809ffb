/*
 * Keeps an in-memory map of classifications keyed by id, filled from the database. At startup,
 * init calls reload, which reads every row, drops rows that fail model validation and replaces the
 * map contents. refreshById then updates or removes one entry at a time and is driven by change
 * messages. getClassifications exposes the current values to readers, and the concurrent map lets
 * refreshes and reads run on different threads.
 */
package com.rallavex.bigmeta.mining.classification.loader;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.classification.DataClassificationDO;
import com.rallavex.bigmeta.dao.mapper.rdms.DataClassificationMapper;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.annotations.VisibleForTesting;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ClassificationCache {

    private static final Logger log = LoggerFactory.getLogger(ClassificationCache.class);

    @Autowired
    private DataClassificationMapper dataClassificationMapper;

    /**
     * Created once in the constructor and never reassigned; reload and refreshById change its
     * contents in place.
     */
    private final ConcurrentHashMap<Long, Classification> cacheMap;

    public ClassificationCache() {
        cacheMap = new ConcurrentHashMap<>();
    }

    /**
     * Runs after Spring injects the mapper, so the first load can query the database.
     */
    @PostConstruct
    public void init() {
        reload();
    }

    // 数据加载
    public void reload() {
        List<Classification> classificationList = getClassificationListFromDb();
        // An empty or failed-validation-free result of nothing keeps the previous cache contents
        // instead of wiping them.
        if (CollectionUtils.isEmpty(classificationList)) {
            return;
        }
        // Collectors.toMap throws IllegalStateException if two rows share an id, which aborts the
        // reload before the cache is touched.
        Map<Long, Classification> map = classificationList.stream().collect(Collectors.toMap(Classification::getId, Function.identity()));

        // The clear drops entries whose ids no longer come back from the database before the fresh
        // set is added.
        cacheMap.clear();
        LogUtils.info(log,"load classification count:{}", map.size());
        cacheMap.putAll(map);
        map.clear();
    }


    public boolean isEmpty() {
        return cacheMap.isEmpty();
    }

    /**
     * 按id刷新(增删改)
     * 以此id去查询 -> 存在则存入缓存, 不存在则缓存删除
     *
     * @param id 指定id
     */
    public void refreshById(Long id) {
        Checker.checkNotNull(id, SystemErrorCode.PARAMS_CHECK_ERROR_1, "refresh id is null");
        DataClassificationDO dataClassificationDO = dataClassificationMapper.selectById(id);
        // A missing row is treated as a delete, so the same call covers insert, update and
        // removal.
        if (dataClassificationDO == null) {
            LogUtils.error(log, "not found the code from db, id:{}", id);
            cacheMap.remove(id);
            return;
        }

        // Unlike reload, this row is not run through isClassificationValid before it is cached.
        Classification classification = DataClassificationConvertor.INSTANCE.map(dataClassificationDO);
        LogUtils.info(log, "refreshed classification is:{}", JSON.toJSONString(classification));
        cacheMap.put(dataClassificationDO.getId(), classification);
    }

    public Collection<Classification> getClassifications() {
        // ConcurrentHashMap.values() is a live view, so later reloads and refreshes show through
        // to callers holding it.
        return cacheMap.values();
    }

    @VisibleForTesting
    public void replace(Long id,Classification classification) {
        cacheMap.put(id,classification);
    }

    private List<Classification> getClassificationListFromDb() {
        List<DataClassificationDO> dataClassificationList = dataClassificationMapper.selectList(Wrappers.emptyWrapper());
        if (CollectionUtils.isEmpty(dataClassificationList)) {
            // Returning null instead of an empty list makes reload leave the cache unchanged.
            return null;
        }

        return dataClassificationList.stream()
                .filter(this::isClassificationValid)
                .map(DataClassificationConvertor.INSTANCE::map).collect(Collectors.toList());
    }

    /**
     * Converts the row to a DataClassificationModel and runs checkValid. Any exception from either
     * step is logged and only excludes this row, so one bad row does not stop the others from
     * loading.
     */
    private boolean isClassificationValid(DataClassificationDO classification) {
        if (classification == null) {
            return false;
        }
        try {
            DataClassificationModel dataClassificationModel = DataClassificationConvertor.INSTANCE.map2DataClassification(classification);
            dataClassificationModel.checkValid();

            return true;
        }catch (Exception e) {
            LogUtils.error(log, e, "loaded classification data object is invalid, classification is:{}", classification);
        }

        return false;
    }

    /**
     * Lets the mapper be set directly as well as through field injection.
     */
    public void setDataClassificationMapper(DataClassificationMapper dataClassificationMapper) {
        this.dataClassificationMapper = dataClassificationMapper;
    }
}
