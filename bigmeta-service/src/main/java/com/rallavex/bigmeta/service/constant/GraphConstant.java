/*
 * Holds the graph service's shared field names, vertex and edge labels, queue key, topic and batch
 * sizes, all static. The edge filter set is a fixed list. The general filter set and
 * BASE_DO_FIELDS are filled from BaseDO's declared fields by the static block. That block works
 * because Java runs static initialisers in textual order, so the array is already allocated when
 * it runs.
 */
package com.rallavex.bigmeta.service.constant;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.util.Set;

public class GraphConstant {

    /**
     * Starts empty and is filled by the static block with "json", "typeCode" and the name of each
     * field declared directly in BaseDO; a repeated name is kept once.
     */
    public final static Set<String> FILTER_FIELD_SET = Sets.newHashSet();
    /**
     * A fixed list, so a field added to BaseDO later shows up only in FILTER_FIELD_SET, not here.
     */
    public final static Set<String> EDGE_FILTER_FIELD_SET = Sets.newHashSet(
            "serialVersionUID", "json", "typeCode", "queryKeyEncryption"
    );

    /**
     * 默认的json字段名
     */
    public final static String FIELD_NAME_DEFAULT_JSON = "json";

    /**
     * 基础字段列表（BaseDO声明的字段）
     */
    public final static String[] BASE_DO_FIELDS = new String[BaseDO.class.getDeclaredFields().length];

    /**
     * 版本操作topic
     */
    public final static String VERSION_CHANGE_TOPIC_NAME = "bigmeta-version-change-topic";


    static {
        BaseRelationVertexDO.class.getDeclaredFields();
        Field[] baseFieldList;
        FILTER_FIELD_SET.add(FIELD_NAME_DEFAULT_JSON);
        FILTER_FIELD_SET.add("typeCode");
        // Returns the same count that sized BASE_DO_FIELDS, so the loop fills every slot; the JDK
        // does not fix the order of declared fields, so callers should not rely on BASE_DO_FIELDS
        // following declaration order.
        baseFieldList = BaseDO.class.getDeclaredFields();
        for (int i = 0; i < baseFieldList.length; i++) {
            // Each name goes to both the set and the array; a BaseDO with three declared fields
            // gives a three-slot array and three names in the set.
            FILTER_FIELD_SET.add(baseFieldList[i].getName());
            BASE_DO_FIELDS[i] = baseFieldList[i].getName();
        }

    }

    // 默认的rank值
    public final static long DEFAULT_RANK_VALUE = 0;

    /**
     * sql id列表
     */
    public final static String FIELD_SQL_IDS = "sqlGuids";
    /**
     * process id列表
     */
    public final static String FIELD_PROCESS_GUIDS = "processGuids";

    /**
     * operator id列表
     */
    public final static String FIELD_OPERATOR_GUIDS = "operatorGuids";
    /**
     * 虚拟列id列表
     */
    public final static String FIELD_VIRTUAL_COLUMN_GUIDS = "virtualColumnGuids";

    /**
     * 临时表id列表
     */
    public final static String FIELD_TEMP_TABLE_GUIDS = "tempTableGuids";

    /**
     * 源系统更新时间
     */
    public final static String SRC_SYS_UPDATE_TIME_FIELD = "srcSysUpdateTime";

    /**
     * 采集开始时间
     */
    public final static String COLLECT_START_TIME_FIELD = "collectStartTime";

    /**
     * table 上一个父guid字段
     */
    public final static String TABLE_FIELD_LAST_GUID = "oldTableGuid";

    /**
     * column tableGuid字段
     */
    public final static String COLUMN_FIELD_TABLE_GUID = "tableGuid";

    /**
     * guid
     */
    public final static String FIELD_GUID = "guid";

    /**
     * name
     */
    public final static String FIELD_NAME = "name";

    /**
     * type
     */
    public final static String FIELD_TYPE = "type";

    /**
     * columns
     */
    public final static String FIELD_COLUMNS = "columns";

    /**
     * typeCode
     */
    public final static String FIELD_TYPE_CODE = "typeCode";

    /**
     * tenantId
     */
    public final static String FIELD_TENANT_ID = "tenantId";
    /**
     * version
     */
    public final static String FIELD_VERSION = "version";

    /**
     * sql outputTable
     */
    public final static String SQL_FIELD_OUTPUT_TABLE_GUID = "outputTableGuid";

    /**
     * sql inputTables
     */
    public final static String SQL_FIELD_INPUT_TABLE_GUIDS = "inputTableGuids";
    /**
     * sql property overwrite
     */
    public final static String SQL_PROPERTY_OVERWRITE = "isOverwrite";
    /**
     * 采集数据中的src guid字段名称
     */
    public final static String SRC_GUID_ON_COLLECT_DATA = "srcGuid";

    /**
     * Pairs with SRC_GUID_ON_COLLECT_DATA as the dst guid field name in collected data.
     */
    public final static String DST_GUID_ON_COLLECT_DATA = "dstGuid";

    public final static String GRAPH_VERTEX_TABLE = "Table";

    public final static String GRAPH_VERTEX_COLUMN = "Column";

    public final static String GRAPH_VERTEX_PROCESS = "Process";

    public final static String GRAPH_VERTEX_TASK = "Task";

    /**
     * Its value "Sql" follows the same pattern as the other vertex names even though the constant
     * name mixes case.
     */
    public final static String GRAPH_VERTEX_Sql = "Sql";

    public final static String GRAPH_VERTEX_DATABASE = "Database";

    public final static String GRAPH_VERTEX_DATABASE_SCHEMA = "DatabaseSchema";

    public final static String GRAPH_EDGE_LINEAGE_HAVE_EDGE = "LineageHaveEdge";
    public final static String GRAPH_EDGE_LINEAGE_TRACE_EDGE = "LineageTraceEdge";
    public final static String GRAPH_EDGE_LINEAGE_PROCESS_EDGE = "LineageProcessEdge";
    public final static String GRAPH_EDGE_LINEAGE_IMPACT_EDGE = "LineageImpactEdge";
    /**
     * The three Lineage...Tag names carry a GRAPH_VERTEX prefix, while the names around them carry
     * GRAPH_EDGE.
     */
    public final static String GRAPH_VERTEX_LINEAGE_SQL_TAG = "LineageSqlTag";
    public final static String GRAPH_VERTEX_LINEAGE_VIRTUAL_COLUMN_TAG = "LineageVirtualColumnTag";
    public final static String GRAPH_VERTEX_LINEAGE_OPERATOR_TAG = "LineageOperatorTag";
    public final static String GRAPH_EDGE_PROCESS_OUTPUT_COLUMN = "ProcessOutputColumn";
    public final static String GRAPH_EDGE_COLUMN_INPUT_PROCESS = "ColumnInputProcess";
    public final static String GRAPH_EDGE_SQL_CONTAIN_PROCESS = "SqlContainProcess";

    /**
     * 待删除table的队列key
     */
    public final static String GRAPH_SERVICE_DELETE_TABLE_QUEUE_KEY = "graph_service_delete_table_queue_key";

    /**
     * Query, update, version-request and check batches are all 500, delete is 1000 and
     * FOR_LOOP_SIZE is 10000.
     */
    public final static int BATCH_QUERY_MAX_SIZE = 500;

    public final static int BATCH_UPDATE_MAX_SIZE = 500;

    public final static int BATCH_DELETE_MAX_SIZE = 1000;

    public static final int BATCH_REQUEST_VERSION_MAX_SIZE = 500;

    public final static int FOR_LOOP_SIZE = 10000;

    /**
     * A one-character String holding an opening brace, not a char.
     */
    public final static String SINGLE_BRACKET = "{";

    public final static int BATCH_CHECK_SIZE = 500;


}
