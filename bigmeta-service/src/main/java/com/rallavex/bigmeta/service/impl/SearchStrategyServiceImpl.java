/*
 * Runs a keyword search over tables, views and tasks by walking the intents in an IntentModel and
 * filling a caller-owned map of result lists keyed by ResultTypeEnum. init runs once after
 * injection and binds each supported intent to a query method of the table or task service.
 * doExecute then looks up those functions intent by intent. Table hits become SearchDTOs with one
 * extra database lookup per row for the datasource type, while task hits are built from their JSON
 * payload. Once TABLE_NORMAL or TASK_NORMAL is present, later intents of that kind are skipped.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.biz.enums.DataSourceEnum;
import com.rallavex.bigmeta.biz.search.enums.AssertTypeEnum;
import com.rallavex.bigmeta.biz.search.enums.IntentEnum;
import com.rallavex.bigmeta.biz.search.enums.ResultTypeEnum;
import com.rallavex.bigmeta.biz.search.model.IntentModel;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDatabaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.service.EntityDatabaseService;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.rallavex.bigmeta.service.EntityTableService;
import com.rallavex.bigmeta.service.SearchStrategyService;
import com.rallavex.bigmeta.service.dto.SearchDTO;
import com.rallavex.bigmeta.service.req.EntityDatabaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 搜索 check
 *
 */
@Service
public class SearchStrategyServiceImpl implements SearchStrategyService {

    @Resource
    EntityTableService entityTableService;
    @Resource
    EntityDefaultService entityDefaultService;
    @Resource
    EntityDatabaseService entityDatabaseService;
    /**
     * Filled only by init, and read by doExecute with get, so every intent that reaches a lookup
     * must be registered here. Each function takes the search text and the tenant id.
     */
    private Map<IntentEnum, BiFunction<String, Long, List<?>>> intentSearchFunctionMap;
    private static final Logger LOGGER = LoggerFactory.getLogger(SearchStrategyServiceImpl.class);

    /**
     * Runs after the injected services are set, which the method references need.
     * TABLE_VIEW_SCHEMA shares the GUID-fuzzy query, and TASK_SCHEMA_NAME shares the task
     * name-prefix query.
     */
    @PostConstruct
    public void init() {
        intentSearchFunctionMap = new HashMap<>();
        //表名匹配
        intentSearchFunctionMap.put(IntentEnum.TABLE_VIEW_NAME_PREFIX, entityTableService::selectListByNamePrefix);
        //表模糊匹配
        intentSearchFunctionMap.put(IntentEnum.TABLE_VIEW_NAME_FUZZ, entityTableService::selectListByNameFuzz);

        //表guid的schema匹配
        intentSearchFunctionMap.put(IntentEnum.TABLE_VIEW_SCHEMA, entityTableService::selectListByGuidFuzz);
        //表guid的模糊匹配
        intentSearchFunctionMap.put(IntentEnum.TABLE_VIEW_GUID_FUZZ, entityTableService::selectListByGuidFuzz);
        //表guid的前缀匹配
        intentSearchFunctionMap.put(IntentEnum.TABLE_VIEW_GUID_PREFIX, entityTableService::selectListByGuidPrefix);
        //task的名称前缀匹配
        intentSearchFunctionMap.put(IntentEnum.TASK_NAME_PREFIX, entityDefaultService::selectByTaskNamePrefix);
        //task的schema名称匹配
        intentSearchFunctionMap.put(IntentEnum.TASK_SCHEMA_NAME, entityDefaultService::selectByTaskNamePrefix);
        //task的guid的前缀匹配
        intentSearchFunctionMap.put(IntentEnum.TASK_GUID_PREFIX, entityDefaultService::selectByTaskGuidPrefix);
        //task的guid的模糊匹配
        intentSearchFunctionMap.put(IntentEnum.TASK_GUID_FUZZ, entityDefaultService::selectByTaskGuidFuzz);
        //task的名称模糊匹配
        intentSearchFunctionMap.put(IntentEnum.TASK_NAME_FUZZ, entityDefaultService::selectByTaskNameFuzz);
    }

    /**
     * Sums the sizes of all lists in the map. For example, 30 tables and 12 tasks give 42, and an
     * empty map gives 0.
     */
    private int getResultCount(Map<ResultTypeEnum, List<SearchDTO>> resultMap) {
        if (resultMap.isEmpty()) {
            return 0;
        }
        int count = 0;
        for (Map.Entry<ResultTypeEnum, List<SearchDTO>> entry : resultMap.entrySet()) {
            count += entry.getValue().size();
        }
        return count;
    }

    /**
     * Changes both arguments: the intent list loses the filtered intents and the result map gains
     * lists. Any lists the caller already put in the map count toward the limit, and a present
     * TABLE_NORMAL or TASK_NORMAL blocks further searches of that kind.
     */
    @Override
    public void doExecute(Map<ResultTypeEnum, List<SearchDTO>> resultMap, IntentModel intentModel, Long tenantId) {
        String keyword = intentModel.getKeyword();
        String tableSearchKey = intentModel.getTableSearchKey();
        String taskSearchKey = intentModel.getTaskSearchKey();
        List<IntentEnum> intentEnumList = intentModel.getIntentEnumList();
        // Typing intents and both task GUID intents are dropped up front, so among the registered
        // task intents only name-prefix, schema-name and name-fuzzy can still run. removeAll edits
        // the model's own list in place, so that list must be mutable.
        ArrayList<IntentEnum> removeIntentEnums = new ArrayList<>();
        removeIntentEnums.add(IntentEnum.TYPING);
        removeIntentEnums.add(IntentEnum.ERROR_TYPING);
        removeIntentEnums.add(IntentEnum.TASK_GUID_FUZZ);
        removeIntentEnums.add(IntentEnum.TASK_GUID_PREFIX);
        intentEnumList.removeAll(removeIntentEnums);
        int count = 0;

        for (IntentEnum intent : intentEnumList) {
            // Takes the current map total on every pass, so the loop stops once the results
            // gathered so far reach 100.
            count = getResultCount(resultMap);
            // The check runs only before each intent, so one search that returns many rows can
            // leave the map well above 100.
            if (count >= 100) {
                break;
            }
            // Table intents are recognised by the TABLE_VIEW name prefix and run only while no
            // TABLE_NORMAL list exists. A TABLE_REVEAL result alone does not stop later table
            // intents.
            if (intent.name().startsWith("TABLE_VIEW") && !resultMap.containsKey(ResultTypeEnum.TABLE_NORMAL)) {
                // With a table search key, the intent's own query runs against that key.
                // TABLE_VIEW_GUID_FUZZ always goes to the else branch, which searches with the raw
                // keyword instead.
                if (null != tableSearchKey && intent != IntentEnum.TABLE_VIEW_GUID_FUZZ) {
                    long begin = System.currentTimeMillis();
                    List<?> apply = intentSearchFunctionMap.get(intent).apply(tableSearchKey, tenantId);
                    LogUtils.info(LOGGER, "start search for the table by intent{} ms", System.currentTimeMillis() - begin);
                    if (null == apply || apply.isEmpty()) {
                        //如果没有搜到结果，就按guid模糊一次
                        long beginReveal = System.currentTimeMillis();
                        // The fallback searches by the full keyword rather than the table key and
                        // files its hits under TABLE_REVEAL. The next table intent therefore still
                        // tries a normal match, and a later fallback replaces this list.
                        apply = intentSearchFunctionMap.get(IntentEnum.TABLE_VIEW_GUID_FUZZ).apply(keyword, tenantId);
                        LogUtils.info(LOGGER, "start search for the table by reveal{} ms", System.currentTimeMillis() - beginReveal);
                        if (null != apply && !apply.isEmpty()) {
                            long beginConvert = System.currentTimeMillis();
                            List<SearchDTO> normalSearch = getNormalSearchForTableAndViewResult(apply, IntentEnum.TABLE_VIEW_GUID_FUZZ, keyword, tenantId);
                            LogUtils.info(LOGGER, "convert search  result for the table by reveal{} ms", System.currentTimeMillis() - beginConvert);
                            resultMap.put(ResultTypeEnum.TABLE_REVEAL, normalSearch);
                        }
                    } else {
                        long beginConvert = System.currentTimeMillis();
                        List<SearchDTO> normalSearch = getNormalSearchForTableAndViewResult(apply, intent, tableSearchKey, tenantId);
                        LogUtils.info(LOGGER, "convert search  result for the table by intent{} ms", System.currentTimeMillis() - beginConvert);
                        resultMap.put(ResultTypeEnum.TABLE_NORMAL, normalSearch);
                    }
                } else {
                    // Reached when there is no table search key or the intent is GUID-fuzzy. The
                    // original intent is still passed to the converter, which picks the search
                    // column from that intent's name.
                    long begin = System.currentTimeMillis();
                    List<?> apply = intentSearchFunctionMap.get(IntentEnum.TABLE_VIEW_GUID_FUZZ).apply(keyword, tenantId);
                    LogUtils.info(LOGGER, "start search for the table by guid{} ms", System.currentTimeMillis() - begin);
                    if (null != apply && !apply.isEmpty()) {
                        long beginConvert = System.currentTimeMillis();
                        List<SearchDTO> normalSearch = getNormalSearchForTableAndViewResult(apply, intent, keyword, tenantId);
                        LogUtils.info(LOGGER, "convert search  result for the table by guid{} ms", System.currentTimeMillis() - beginConvert);
                        resultMap.put(ResultTypeEnum.TABLE_NORMAL, normalSearch);
                    }
                }
            }
            // Task intents run only with a task search key and while no TASK_NORMAL list exists.
            // An empty result leaves the key absent, so the next task intent is tried.
            if (intent.name().startsWith("TASK") && !resultMap.containsKey(ResultTypeEnum.TASK_NORMAL) && null != taskSearchKey) {
                long begin = System.currentTimeMillis();
                LogUtils.info(LOGGER, "initialize task search ,intent is {}", intent);
                List<?> apply = intentSearchFunctionMap.get(intent).apply(taskSearchKey, tenantId);
                LogUtils.info(LOGGER, "start search for the task by intent{} ms", System.currentTimeMillis() - begin);
                if (null != apply && !apply.isEmpty()) {
                    long beginConvert = System.currentTimeMillis();
                    List<SearchDTO> normalSearch = getNormalSearchForTaskResult(apply, intent, taskSearchKey);
                    LogUtils.info(LOGGER, "convert search  result for the task by intent{} ms", System.currentTimeMillis() - beginConvert);
                    resultMap.put(ResultTypeEnum.TASK_NORMAL, normalSearch);
                }

            }
        }
    }

    @NotNull
    private List<SearchDTO> getNormalSearchForTableAndViewResult(List<?> apply, IntentEnum intent, String searchKey, Long tenantId) {
        long begin = System.currentTimeMillis();
        List<EntityTableDO> entityTableList = castList(apply, EntityTableDO.class);
        LogUtils.info(LOGGER, "casting normal cost {} ms ", System.currentTimeMillis() - begin);
        long beginConvert = System.currentTimeMillis();
        List<SearchDTO> normalSearch = entityTableList.stream()
                .map(item -> {
                    SearchDTO searchDTO = new SearchDTO();
                    searchDTO.setName(item.getName());
                    searchDTO.setGuid(item.getGuid());
                    // The asset path joins the third- and second-to-last GUID segments, e.g.
                    // "a.b.c.d" gives "b.c". The GUID needs at least three dot-separated parts for
                    // these indexes to exist.
                    String[] split = item.getGuid().split("\\.");
                    searchDTO.setAssertPath(split[split.length - 3] + "." + split[split.length - 2]);
                    // valueOf requires the type string to equal an AssertTypeEnum constant name
                    // exactly, and throws IllegalArgumentException otherwise.
                    searchDTO.setAssertType(AssertTypeEnum.valueOf(item.getType()));
                    //去查一次库是为了获取dataSourceType
                    EntityDatabaseRequest request = new EntityDatabaseRequest();
                    request.setGuid(item.getDatabaseGuid());
                    request.setTenantId(item.getTenantId());
                    // Issues one database query per result row. The returned record is used
                    // directly, so the row's database must be found for its tenant.
                    EntityDatabaseDO entityDatabaseDO = entityDatabaseService.selectEntityDatabase(request);
                    searchDTO.setDatasourceTypeEnum(DataSourceEnum.caseInsensitiveValueOf(entityDatabaseDO.getDatasourceType()));
                    searchDTO.setSearchKey(searchKey);
                    searchDTO.setDescription(item.getDescription());
                    // Intents whose name contains NAME report the table name as the matched
                    // column; every other intent reports the GUID.
                    if (intent.name().contains("NAME")) {
                        searchDTO.setSearchColumn(item.getName());
                    } else {
                        searchDTO.setSearchColumn(item.getGuid());
                    }
                    return searchDTO;
                }).collect(Collectors.toList());
        LogUtils.info(LOGGER, "table convert searchDTO cost {} ms ", System.currentTimeMillis() - beginConvert);
        return normalSearch;
    }

    @NotNull
    private List<SearchDTO> getNormalSearchForTaskResult(List<?> apply, IntentEnum intent, String searchKey) {
        List<EntityDefaultDO> entityDefaultList = castList(apply, EntityDefaultDO.class);
        long beginConvert = System.currentTimeMillis();
        List<SearchDTO> normalSearch = entityDefaultList.stream()
                .map(item -> {
                    SearchDTO searchDTO = new SearchDTO();
                    // The display name puts the id in brackets before the name, e.g. id 42 and
                    // name daily give "[42]daily".
                    searchDTO.setName("[" + item.getJson().get("id").asText() + "]" + item.getJson().get("name").asText());
                    searchDTO.setGuid(item.getGuid());
                    String[] split = item.getGuid().split("\\.");
                    // Unlike tables, the task asset path is the last two GUID segments, e.g.
                    // "p.q.r" gives "q.r".
                    searchDTO.setAssertPath(split[split.length - 2] + "." + split[split.length - 1]);
                    searchDTO.setAssertType(AssertTypeEnum.SQL);
                    // Tasks carry no datasource type, so no database lookup is made here.
                    searchDTO.setDatasourceTypeEnum(null);
                    searchDTO.setSearchKey(searchKey);
                    if (intent.name().contains("NAME")) {
                        searchDTO.setSearchColumn(item.getJson().get("name").asText());
                    } else {
                        searchDTO.setSearchColumn(item.getGuid());
                    }
                    return searchDTO;
                }).collect(Collectors.toList());
        LogUtils.info(LOGGER, "task convert searchDTO cost {} ms ", System.currentTimeMillis() - beginConvert);
        return normalSearch;
    }


    /**
     * Copies into a new ArrayList, checking each element with Class.cast. The cast throws
     * ClassCastException on the first element of another type, while null elements pass.
     */
    private static <T> List<T> castList(List<?> list, Class<T> elementType) {
        List<T> res = new ArrayList<>();
        for (Object item : list) {
            res.add(elementType.cast(item));
        }
        return res;
    }

}
