-- PostgreSQL schema of the relational store: one table per MyBatis-Plus data object of bigmeta-dao.
-- Idempotent (applied at every start). JSON-typed fields are jsonb, which the JDBC URL parameter
-- stringtype=unspecified lets the type handlers write as text. Relational rows soft-delete with the
-- boolean is_deleted, entity rows (BaseGraphDO) keep 0 for live and a delete value otherwise.

-- type system: one row per entity or relationship type (MetaTypeDO)
CREATE TABLE IF NOT EXISTS bigmeta_lake_metatype (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    er_type          integer,
    type_code        varchar(128),
    type_name        varchar(256),
    comments         text,
    parent_type_code varchar(128),
    attributes       jsonb,
    version          bigint,
    src_type_code    varchar(128),
    dst_type_code    varchar(128),
    editable         boolean
);
CREATE INDEX IF NOT EXISTS idx_lake_metatype_code ON bigmeta_lake_metatype (tenant_id, type_code);

CREATE UNIQUE INDEX IF NOT EXISTS uk_lake_metatype_live ON bigmeta_lake_metatype (tenant_id, type_code, er_type) WHERE is_deleted = false;

-- stored versions of metadata entity content (MetaVersionDO)
CREATE TABLE IF NOT EXISTS bigmeta_lake_metaversion (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    guid           varchar(1024),
    version        bigint,
    content        text,
    content_digest varchar(64),
    diff           text,
    biz_time       timestamp,
    status         integer
);
CREATE INDEX IF NOT EXISTS idx_lake_metaversion_guid ON bigmeta_lake_metaversion (tenant_id, guid);

-- Database entities (EntityDatabaseDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_database (
    id                  bigserial primary key,
    tenant_id           bigint,
    is_deleted          bigint not null default 0,
    gmt_create          timestamp,
    gmt_update          timestamp,
    gmt_delete          timestamp,
    create_operator     varchar(128),
    update_operator     varchar(128),
    delete_operator     varchar(128),
    guid                varchar(1024),
    guid_hash           varchar(64),
    type_code           varchar(128),
    json                jsonb,
    version             bigint,
    src_sys_update_time bigint,
    collect_start_time  bigint,
    name varchar(512),
    display_name varchar(512),
    description text,
    datasource_type varchar(128),
    datasource_guid varchar(1024)
);
CREATE INDEX IF NOT EXISTS idx_entity_database_guid_hash ON bigmeta_entity_database (tenant_id, guid_hash);
CREATE INDEX IF NOT EXISTS idx_entity_database_datasource ON bigmeta_entity_database (tenant_id, datasource_guid);

-- DatabaseSchema entities (EntityDatabaseSchemaDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_database_schema (
    id                  bigserial primary key,
    tenant_id           bigint,
    is_deleted          bigint not null default 0,
    gmt_create          timestamp,
    gmt_update          timestamp,
    gmt_delete          timestamp,
    create_operator     varchar(128),
    update_operator     varchar(128),
    delete_operator     varchar(128),
    guid                varchar(1024),
    guid_hash           varchar(64),
    type_code           varchar(128),
    json                jsonb,
    version             bigint,
    src_sys_update_time bigint,
    collect_start_time  bigint,
    name varchar(512),
    display_name varchar(512),
    description text,
    database_guid varchar(1024)
);
CREATE INDEX IF NOT EXISTS idx_entity_database_schema_guid_hash ON bigmeta_entity_database_schema (tenant_id, guid_hash);
CREATE INDEX IF NOT EXISTS idx_entity_database_schema_database ON bigmeta_entity_database_schema (tenant_id, database_guid);

-- Table entities (EntityTableDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_table (
    id                  bigserial primary key,
    tenant_id           bigint,
    is_deleted          bigint not null default 0,
    gmt_create          timestamp,
    gmt_update          timestamp,
    gmt_delete          timestamp,
    create_operator     varchar(128),
    update_operator     varchar(128),
    delete_operator     varchar(128),
    guid                varchar(1024),
    guid_hash           varchar(64),
    type_code           varchar(128),
    json                jsonb,
    version             bigint,
    src_sys_update_time bigint,
    collect_start_time  bigint,
    name varchar(512),
    display_name varchar(512),
    description text,
    type varchar(128),
    database_guid varchar(1024),
    database_schema_guid varchar(1024),
    is_dropped boolean
);
CREATE INDEX IF NOT EXISTS idx_entity_table_guid_hash ON bigmeta_entity_table (tenant_id, guid_hash);
CREATE INDEX IF NOT EXISTS idx_entity_table_schema ON bigmeta_entity_table (tenant_id, database_schema_guid);

-- Column entities (EntityColumnDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_column (
    id                  bigserial primary key,
    tenant_id           bigint,
    is_deleted          bigint not null default 0,
    gmt_create          timestamp,
    gmt_update          timestamp,
    gmt_delete          timestamp,
    create_operator     varchar(128),
    update_operator     varchar(128),
    delete_operator     varchar(128),
    guid                varchar(1024),
    guid_hash           varchar(64),
    type_code           varchar(128),
    json                jsonb,
    version             bigint,
    src_sys_update_time bigint,
    collect_start_time  bigint,
    name varchar(512),
    display_name varchar(512),
    description text,
    data_type varchar(256),
    data_length integer,
    precision integer,
    scale integer,
    position integer,
    is_partition boolean,
    table_guid varchar(1024),
    table_guid_hash varchar(64)
);
CREATE INDEX IF NOT EXISTS idx_entity_column_guid_hash ON bigmeta_entity_column (tenant_id, guid_hash);
CREATE INDEX IF NOT EXISTS idx_entity_column_table ON bigmeta_entity_column (tenant_id, table_guid_hash);

-- entities of every other type, all attributes in json (EntityDefaultDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_default (
    id                  bigserial primary key,
    tenant_id           bigint,
    is_deleted          bigint not null default 0,
    gmt_create          timestamp,
    gmt_update          timestamp,
    gmt_delete          timestamp,
    create_operator     varchar(128),
    update_operator     varchar(128),
    delete_operator     varchar(128),
    guid                varchar(1024),
    guid_hash           varchar(64),
    type_code           varchar(128),
    json                jsonb,
    version             bigint,
    src_sys_update_time bigint,
    collect_start_time  bigint
);
CREATE INDEX IF NOT EXISTS idx_entity_default_guid_hash ON bigmeta_entity_default (tenant_id, type_code, guid_hash);

-- tags (classification/tier) put on entities (EntityTagsDO)
CREATE TABLE IF NOT EXISTS bigmeta_entity_tags (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    guid varchar(1024),
    type_code varchar(128),
    classification_code varchar(128),
    tier_code varchar(128),
    source_guid varchar(1024),
    source_tag_type integer,
    parent_guid varchar(1024),
    child_guid varchar(1024),
    tag_type integer,
    tag_time timestamp,
    is_revised boolean,
    revise_comment text,
    meta_version bigint
);
CREATE INDEX IF NOT EXISTS idx_entity_tags_guid ON bigmeta_entity_tags (tenant_id, guid);

-- relational/graph consistency checks (RelationGraphCheckDO)
CREATE TABLE IF NOT EXISTS bigmeta_relation_graph_check (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    type_code varchar(128),
    meta_type jsonb,
    check_start_time timestamp,
    operate_dml varchar(32),
    affected_ids text,
    status integer
);

-- ingestion messages waiting to be saved (IngestionDataDO)
CREATE TABLE IF NOT EXISTS bigmeta_ingestion_data (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    task_name varchar(512),
    channel integer,
    msg_type varchar(64),
    instance_id varchar(256),
    msg jsonb,
    status varchar(32)
);
CREATE INDEX IF NOT EXISTS idx_ingestion_data_consume ON bigmeta_ingestion_data (tenant_id, task_name, channel, status);

-- processed ingestion messages, same ids as bigmeta_ingestion_data (IngestionDataBakDO)
CREATE TABLE IF NOT EXISTS bigmeta_ingestion_data_bak (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    task_name varchar(512),
    channel integer,
    msg_type varchar(64),
    instance_id varchar(256),
    msg jsonb,
    status varchar(32)
);

-- collection task results looked up by uuid (ResultDataDO)
CREATE TABLE IF NOT EXISTS bigmeta_result_data (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    uuid varchar(128),
    task_type varchar(128),
    content_type varchar(128),
    source_type varchar(128),
    task_name varchar(512),
    instance_id varchar(256),
    start_time timestamp,
    end_time timestamp,
    content jsonb,
    status varchar(32),
    type_code varchar(128),
    er_type varchar(16)
);
CREATE INDEX IF NOT EXISTS idx_result_data_uuid ON bigmeta_result_data (tenant_id, uuid);

-- sampled column values (SampleDataDO)
CREATE TABLE IF NOT EXISTS bigmeta_sample_data (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    column_guid varchar(1024),
    column_version bigint,
    content jsonb,
    status integer
);
CREATE INDEX IF NOT EXISTS idx_sample_data_column ON bigmeta_sample_data (tenant_id, column_guid);

-- ingestion pipeline configurations (IngestionPipelineDO)
CREATE TABLE IF NOT EXISTS bigmeta_ingestion_pipeline (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    datasource_type varchar(128),
    datasource_name varchar(512),
    pipeline_name varchar(512),
    ingestion_pipeline jsonb,
    status integer,
    ingestion_type varchar(64)
);

-- pipeline run records (IngestionPipelineExecutionDO)
CREATE TABLE IF NOT EXISTS bigmeta_pipeline_execution (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    pipeline_type varchar(128),
    pipeline_name varchar(512),
    start_time varchar(64),
    end_time varchar(64),
    dag_run_id varchar(256),
    external_trigger boolean,
    state varchar(32),
    remarks text
);

-- DAG node state of task instances (TaskInstanceDagNodeDO)
CREATE TABLE IF NOT EXISTS bigmeta_task_instance_dag_node (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    task_id varchar(256),
    instance_id varchar(256),
    node_type varchar(128),
    status varchar(32),
    config text,
    finish_channels text not null default ''
);
CREATE INDEX IF NOT EXISTS idx_task_instance_dag_node ON bigmeta_task_instance_dag_node (instance_id, node_type);

-- collection tasks (TaskDO)
CREATE TABLE IF NOT EXISTS bigmeta_task (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    task_name varchar(512),
    integration_schedule jsonb,
    integration_config jsonb,
    init_task jsonb
);

-- datasources (DatasourceDO)
CREATE TABLE IF NOT EXISTS bigmeta_datasource (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    guid varchar(1024),
    code varchar(256),
    name varchar(512),
    type varchar(128),
    description text,
    owner varchar(256),
    pipeline_name varchar(512),
    connection_args jsonb,
    integration_config jsonb,
    integration_schedule jsonb,
    schema_task boolean
);

-- datasource to task links (DatasourceTaskRelationDO)
CREATE TABLE IF NOT EXISTS bigmeta_datasource_task_relation (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    datasource_id bigint,
    task_id bigint,
    is_schema boolean
);

-- meta type to physical table mappings (MetatypeMappingDO)
CREATE TABLE IF NOT EXISTS bigmeta_metatype_mapping (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    type_code varchar(128),
    er_type integer,
    data_source_type varchar(128),
    data_source_guid varchar(1024),
    table_guid varchar(1024),
    mapping_config text,
    task_id bigint
);

-- classifications (ClassificationDO)
CREATE TABLE IF NOT EXISTS bigmeta_classification (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    code varchar(128),
    name varchar(512),
    description text,
    directory_id bigint
);

-- classification directory tree (ClassificationDirectoryDO)
CREATE TABLE IF NOT EXISTS bigmeta_classification_directory (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    name varchar(512),
    path varchar(2048),
    parent_id bigint,
    level integer,
    has_children boolean
);

-- data tiers and tier groups (DataTierDO)
CREATE TABLE IF NOT EXISTS bigmeta_data_tier (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    code varchar(128),
    name varchar(512),
    group_code varchar(128),
    group_name varchar(512),
    type varchar(32),
    description text,
    has_children boolean
);

-- classification rule configurations (DataClassificationDO)
CREATE TABLE IF NOT EXISTS bigmeta_data_classification_config (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    code varchar(128),
    version bigint,
    pre_rule_fetch_data_percent double precision,
    pre_rule_matched_condition jsonb,
    pre_rule_set jsonb,
    classification_logic_type varchar(32),
    classification_rule_set jsonb,
    algorithm jsonb,
    algorithm_matched_condition jsonb,
    propagation_rule_set jsonb,
    depth integer,
    web_config text
);

-- classification to tier links (ClassificationTierRelationDO)
CREATE TABLE IF NOT EXISTS bigmeta_data_classification_tier_relation (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    classification_code varchar(128),
    tier_code varchar(128)
);

-- classification run records per column (ColumnClassifyRecordDO)
CREATE TABLE IF NOT EXISTS bigmeta_column_classify_record (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    column_guid varchar(1024),
    data jsonb,
    cost bigint,
    records jsonb,
    result jsonb
);

-- tag propagation runs (PropagationRecordDO)
CREATE TABLE IF NOT EXISTS bigmeta_propagation_record (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    start_guid varchar(1024),
    start_tag_type integer,
    meta_version bigint,
    task_id varchar(256),
    classification_code varchar(128),
    tire_code varchar(128),
    result text,
    start_time timestamp,
    end_time timestamp,
    status boolean,
    error_msg text
);

-- arranged mining tasks (ArrangeTaskDO)
CREATE TABLE IF NOT EXISTS bigmeta_arrange_task (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    col_guid varchar(1024),
    task_type varchar(64),
    task_status varchar(32),
    col_data_version bigint,
    result text,
    classify_way text,
    error_msg text
);

-- dead-letter messages (DlqDO)
CREATE TABLE IF NOT EXISTS bigmeta_dlq (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    message_type varchar(128),
    message_topic varchar(256),
    retry_times integer
);

-- dead-letter messages moved out of bigmeta_dlq (DlqHistoryDO)
CREATE TABLE IF NOT EXISTS bigmeta_dlq_history (
    id               bigserial primary key,
    tenant_id        bigint,
    is_deleted       boolean not null default false,
    gmt_create       timestamp,
    gmt_update       timestamp,
    gmt_delete       timestamp,
    create_operator  varchar(128),
    update_operator  varchar(128),
    delete_operator  varchar(128),
    message_type varchar(128),
    message_topic varchar(256),
    retry_times integer
);

-- click events (ClickEventDO), no soft delete or operator columns
CREATE TABLE IF NOT EXISTS bigmeta_click_event (
    id          bigserial primary key,
    click_id    varchar(256),
    click_event varchar(256),
    click_time  timestamp,
    trace_id    varchar(256),
    user_uuid   varchar(256),
    ext_data    jsonb,
    gmt_update  timestamp,
    gmt_create  timestamp
);
