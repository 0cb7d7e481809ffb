/*
 * Picks a StringTemplate group file by source type and renders a workflow configuration from it as
 * a fastjson object. A static map built from each constant's source types lets from resolve a type
 * string, such as "hive" to DATABASE. generate then loads that constant's group file and fills its
 * workflowConfig template with plain values and JSON strings taken from a WorkflowRenderParams. It
 * renders the template and parses the text back into JSON.
 */
package com.rallavex.bigmeta.ingestion.apis;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroupFile;

public enum WorkflowConfigRender {

    /**
     * The constructor arguments are the source type strings that from maps to this constant, and
     * the body supplies the path of the constant's group file.
     */
    DATABASE("hive") {
        @Override
        public STGroupFile getWorkflowConfigStg() {
            return new STGroupFile(
                    "workflow_config/database_workflow_config.stg");
        }
    },
    MESSAGE("kafka") {
        @Override
        public STGroupFile getWorkflowConfigStg() {
            return new STGroupFile(
                    "workflow_config/message_workflow_config.stg");
        }
    };

    /**
     * Keyed by source type and filled once by the static block below, after all constants exist;
     * afterwards it is only read.
     */
    private static final Map<String, WorkflowConfigRender> CONSTANTS = new HashMap<String, WorkflowConfigRender>();

    static {
        // If two constants listed the same source type, the later one would win, because put
        // overwrites the earlier entry.
        for (WorkflowConfigRender generator : values()) {
            Iterator<String> iterator = generator.sourceTypes.iterator();
            while (iterator.hasNext()) {
                CONSTANTS.put(iterator.next(), generator);
            }
        }
    }

    private List<String> sourceTypes;

    private WorkflowConfigRender(String... sourceTypes) {
        this.sourceTypes = Lists.newArrayList(sourceTypes);
    }

    /**
     * The lookup is exact and case-sensitive, so "Hive", null or any unlisted type throws
     * IllegalArgumentException with the given value as its message.
     */
    public static WorkflowConfigRender from(String value) {
        WorkflowConfigRender workflowConfigRender = CONSTANTS.get(value);
        if (workflowConfigRender == null) {
            throw new IllegalArgumentException(value);
        }
        return workflowConfigRender;
    }

    public abstract STGroupFile getWorkflowConfigStg();

    public JSONObject generate(WorkflowRenderParams workflowRenderParams, Long tenantId) {
        // Each call builds a new group object from the constant's file, which must define a
        // template named workflowConfig.
        STGroupFile workflowConfigStg = getWorkflowConfigStg();
        ST workflowConfigSt = workflowConfigStg.getInstanceOf("workflowConfig");
        // These two maps are serialized as they are, with no fallback when the result is blank.
        String serviceConnectionConfigJson = JsonObjectUtil
                .toString(workflowRenderParams.getServiceConnectionConfig());
        String sourceConfigJson = JsonObjectUtil.toString(workflowRenderParams.getSourceConfig());
        String lineageParamsJson = JsonObjectUtil.toString(workflowRenderParams.getLineageParams());
        // A blank serialization is replaced by "{}", so the template always gets JSON object text
        // for the lineage params, JVM args and result config.
        if (StringUtils.isBlank(lineageParamsJson)) {
            lineageParamsJson = "{}";
        }
        String jvmArgsJson = JsonObjectUtil.toString(workflowRenderParams.getLineageJvmArgs());
        if (StringUtils.isBlank(jvmArgsJson)) {
            jvmArgsJson = "{}";
        }
        String resultConfigJson =
                JsonObjectUtil.toString(workflowRenderParams.getResultConfig());
        if (StringUtils.isBlank(resultConfigJson)) {
            resultConfigJson = "{}";
        }
        // 工作流配置
        workflowConfigSt.add("type", workflowRenderParams.getType());
        workflowConfigSt.add("serviceName", workflowRenderParams.getServiceName());
        workflowConfigSt.add("serviceConnectionConfig", serviceConnectionConfigJson);
        workflowConfigSt.add("sourceConfig", sourceConfigJson);
        /* 处理器配置 */
        workflowConfigSt.add("schema", workflowRenderParams.getProcessorConfig().isSchema());
        workflowConfigSt.add("sample", workflowRenderParams.getProcessorConfig().isSample());
        // The realSchema attribute is filled from isRealCustom, while customSchema on the next
        // line reads isCustomSchema.
        workflowConfigSt.add("realSchema",
                workflowRenderParams.getProcessorConfig().isRealCustom());
	workflowConfigSt.add("customSchema",workflowRenderParams.getProcessorConfig().isCustomSchema());
        workflowConfigSt.add("lineage", workflowRenderParams.getProcessorConfig().isLineage());
        workflowConfigSt.add("jvmArgs", jvmArgsJson);
        workflowConfigSt.add("lineageParams", lineageParamsJson);
        // This value is passed as a raw string and is not serialized.
        workflowConfigSt.add("lineageProcessParams",
                workflowRenderParams.getLineageProcessParams());
        workflowConfigSt.add("result", workflowRenderParams.getProcessorConfig().isResult());
        workflowConfigSt.add("resultConfig", resultConfigJson);

        /* 后端配置 */
        workflowConfigSt.add("postgresSinkHostPort",
                workflowRenderParams.getSinkConnectionConfig().getHostPort());
        workflowConfigSt.add("postgreSinkUsername",
                workflowRenderParams.getSinkConnectionConfig().getUsername());
        workflowConfigSt.add("postgreSinkPassword",
                workflowRenderParams.getSinkConnectionConfig().getPassword());
        workflowConfigSt.add("postgreSinkDatabase",
                workflowRenderParams.getSinkConnectionConfig().getDatabase());
        workflowConfigSt.add("kafkaBrokers", workflowRenderParams.getSinkMqConfig().getBrokers());
        workflowConfigSt.add("schemaTopic", workflowRenderParams.getSinkMqConfig().getSchemaTopic());
        workflowConfigSt.add("sampleTopic", workflowRenderParams.getSinkMqConfig().getSampleTopic());
        workflowConfigSt.add("schemaFilterTopic",
                workflowRenderParams.getSinkMqConfig().getSchemaFilterTopic());
        workflowConfigSt.add("dataStatusTopic",
                workflowRenderParams.getSinkMqConfig().getDataStatusTopic());
        workflowConfigSt.add("resultTopic", workflowRenderParams.getSinkMqConfig().getResultTopic());
	workflowConfigSt.add("customSchemaTopic", workflowRenderParams.getSinkMqConfig().getCustomSchema());
        workflowConfigSt.add("connectionArguments",
                workflowRenderParams.getSinkMqConfig().getConnectionArguments());
        workflowConfigSt.add("bigMetaServerHostPort", workflowRenderParams.getServiceHostPort());
        // Serialized without the "{}" fallback used for the lineage and result values.
        workflowConfigSt.add("redisConfig",
                JsonObjectUtil.toString(workflowRenderParams.getRedisConfig()));

        // The rendered text must be valid JSON, because parseObject turns it into the returned
        // object; a template or value that breaks JSON syntax fails here.
        String workflowStr = workflowConfigSt.render();
        return JSONObject.parseObject(workflowStr);

    }
}
