/*
 * Creates and updates datasources and deploys an ingestion pipeline for each one. createDatasource
 * derives a guid from the type's kind and the name, builds a pipeline name, validates the DTO,
 * upserts it through DatasourceManager, and then hands a DatasourceIngestionTO to PipelineService.
 * updateDatasource loads the stored record by guid and pipeline name, overwrites its editable
 * fields, saves it and redeploys. Both write paths are transactional, and deployment runs only
 * after the database call reports success.
 */
package com.rallavex.bigmeta.ingestion.datasource.service.impl;

import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.DateTimeUtil;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.ingestion.apis.DatasourceIngestionTO;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationConfigDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationScheduleDTO;
import com.rallavex.bigmeta.ingestion.datasource.manager.DatasourceManager;
import com.rallavex.bigmeta.ingestion.datasource.service.DatasourceService;
import com.rallavex.bigmeta.ingestion.datasource.service.DatasourceTypeService;
import com.rallavex.bigmeta.ingestion.model.ProcessorConfig;

import java.time.LocalDate;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DatasourceServiceImpl implements DatasourceService {

    @Resource
    private DatasourceManager datasourceManager;

    @Resource
    private PipelineService pipelineService;

    @Resource
    private DatasourceTypeService datasourceTypeService;

    /**
     * This separator joins the four parts of a pipeline name built in generatePipelineName.
     */
    private static final String PIPELINE_SEPARATOR = "_";

    /**
     * Order matters here. Guid and pipeline name are generated before validation because
     * validCreateDatasourceDTO requires both to be non-empty, and any values the caller put in
     * those fields are overwritten. Because the method is transactional, an unchecked exception
     * thrown during deployment rolls back the row just saved.
     */
    @Override
    @Transactional
    public Boolean createDatasource(DatasourceDTO datasourceDTO, Long tenantId) {
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, " tenantId can not be null");
        // type and name are read before validation, but the generators check them themselves, so
        // empty values fail there first.
        String type = datasourceDTO.getType();
        String name = datasourceDTO.getName();
        //生成唯一ID
        String guid = generateDatasourceGuid(type, name);
        datasourceDTO.setGuid(guid);
        //生成管道名称
        String pipelineName = generatePipelineName(tenantId, name, datasourceDTO.getIntegrationConfig());
        datasourceDTO.setPipelineName(pipelineName);
        // validate params
        validCreateDatasourceDTO(datasourceDTO);
        //将数据源保存到数据库
        Boolean success = datasourceManager.saveDatasource2Db(datasourceDTO, tenantId);
        // saveDatasource2Db as shown returns true on both paths, so deployment follows every save
        // that does not throw.
        if (success) {
            //部署流水线
            deployIngestionPipeline(datasourceDTO, tenantId);
        }
        return success;
    }

    /**
     * All three keys are required here, even though the manager method itself does not check
     * pipelineName.
     */
    @Override
    public DatasourceDTO getDatasourceByGuid(String guid, String pipelineName, Long tenantId) {
        Checker.checkNotNull(guid, SystemErrorCode.PARAMS_CHECK_ERROR_1, " guid can not be null");
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, " tenantId can not be null");
        Checker.checkNotNull(pipelineName, SystemErrorCode.PARAMS_CHECK_ERROR_1, " pipelineName can not be null");
        return datasourceManager.getDatasourceByGuid(guid, pipelineName, tenantId);
    }

    /**
     * Only description, connection args, integration config and schedule are taken from the input.
     * Name, type, guid and pipeline name stay as stored, so the pipeline is redeployed under its
     * existing name. Unlike creation, no field validation runs before saving.
     */
    @Override
    @Transactional
    public Boolean updateDatasource(DatasourceDTO newDatasource, Long tenantId) {
        String guid = newDatasource.getGuid();
        // If no stored row matches, this throws CAN_NOT_FOUND_DATASOURCE, so an update cannot
        // create a record.
        DatasourceDTO datasource = getDatasourceByGuid(guid, newDatasource.getPipelineName(), tenantId);
        datasource.setDescription(newDatasource.getDescription());
        datasource.setConnectionArgs(newDatasource.getConnectionArgs());
        datasource.setIntegrationConfig(newDatasource.getIntegrationConfig());
        datasource.setIntegrationSchedule(newDatasource.getIntegrationSchedule());
        // When no row was affected, updateByGuid returns false, and then nothing is redeployed and
        // false is returned.
        Boolean success = datasourceManager.updateByGuid(datasource, tenantId);
        if (success) {
            deployIngestionPipeline(datasource, tenantId);
        }
        return success;
    }

    /**
     * Maps the DTO onto DatasourceIngestionTO for PipelineService. Both the integration config and
     * the schedule are dereferenced, so neither may be null; the create path checks both in
     * validCreateDatasourceDTO.
     */
    private void deployIngestionPipeline(DatasourceDTO datasourceDTO, Long tenantId){
        //集成配置
        IntegrationConfigDTO integrationConfig = datasourceDTO.getIntegrationConfig();
        // The sample and lineage flags also chose the task type in the pipeline name. That name is
        // fixed at creation, so changing these flags later changes the processor config without
        // renaming the pipeline.
        ProcessorConfig processorConfig = ProcessorConfig.builder()
                .schema(integrationConfig.getSchemaEnable())
                .sample(integrationConfig.getSampleEnable())
                .lineage(integrationConfig.getLineageEnable())
                .build();
        String name = datasourceDTO.getName();
        String type = datasourceDTO.getType();
        String pipeline = datasourceDTO.getPipelineName();
        IntegrationScheduleDTO integrationSchedule = datasourceDTO.getIntegrationSchedule();
        //生成部署流水线所需要的参数并调用流水线服务进行部署
        LocalDate now = LocalDate.now();
        // The schedule contributes only its cron expression as the schedule interval; the
        // scheduleType checked on create is not passed on.
        DatasourceIngestionTO datasourceIngestionTo = DatasourceIngestionTO.builder()
                .pipelineName(pipeline)
                .serviceName(name)
                .processorConfig(processorConfig)
                .sourceConfig(integrationConfig.getSourceConfig())
                .serviceConnectionConfig(datasourceDTO.getConnectionArgs())
                .startDate(now.toString())
                .scheduleInterval(integrationSchedule.getCron())
                .sourceServiceType(type)
                .tenantId(tenantId)
                .lineageParams(integrationConfig.getLineageConfig())
                .lineageJvmArgs(integrationConfig.getLineageJvmArgs())
                .build();
        //部署流水线
        pipelineService.deployIngestionPipeline(datasourceIngestionTo);
    }

    /**
     * The sample and schema flags must be present because the processor config reads them. The
     * lineage flag is not checked here.
     */
    private void validCreateDatasourceDTO(DatasourceDTO datasourceDTO) {
        Checker.checkNotNull(datasourceDTO, SystemErrorCode.PARAMS_CHECK_ERROR_1, " datasourceDTO can not be null");
        Map<String, Object> connectionArgs = datasourceDTO.getConnectionArgs();
        Checker.checkNotNull(connectionArgs, SystemErrorCode.PARAMS_CHECK_ERROR_1, " connectionArgs can not be null");

        IntegrationConfigDTO integrationConfig = datasourceDTO.getIntegrationConfig();
        Checker.checkNotNull(integrationConfig, SystemErrorCode.PARAMS_CHECK_ERROR_1, " integrationConfig can not be null");
        Boolean sampleEnable = integrationConfig.getSampleEnable();
        Checker.checkNotNull(sampleEnable, SystemErrorCode.PARAMS_CHECK_ERROR_1, " sampleEnable can not be null");
        Boolean schemaEnable = integrationConfig.getSchemaEnable();
        Checker.checkNotNull(schemaEnable, SystemErrorCode.PARAMS_CHECK_ERROR_1, " schemaEnable can not be null");


        String name = datasourceDTO.getName();
        Checker.checkNotEmpty(name, SystemErrorCode.PARAMS_CHECK_ERROR_1, " name can not be empty");
        String type = datasourceDTO.getType();
        Checker.checkNotEmpty(type, SystemErrorCode.PARAMS_CHECK_ERROR_1, " type can not be empty");


        IntegrationScheduleDTO integrationSchedule = datasourceDTO.getIntegrationSchedule();
        Checker.checkNotNull(integrationSchedule, SystemErrorCode.PARAMS_CHECK_ERROR_1, " integrationSchedule can not be null");
        // Only the presence of scheduleType is checked, not its value, and the cron used for
        // deployment is not checked here.
        String scheduleType = integrationSchedule.getScheduleType();
        Checker.checkNotNull(scheduleType, SystemErrorCode.PARAMS_CHECK_ERROR_1, " scheduleType can not be null");

        // guid and pipeline name are set by createDatasource just before this call, so these two
        // checks apply to the generated values.
        String guid = datasourceDTO.getGuid();
        Checker.checkNotEmpty(guid, SystemErrorCode.PARAMS_CHECK_ERROR_1, " guid can not be empty");
        String pipelineName = datasourceDTO.getPipelineName();
        Checker.checkNotEmpty(pipelineName, SystemErrorCode.PARAMS_CHECK_ERROR_1, " pipelineName can not be empty");
    }

    /**
     * An unsupported type is rejected by getDatasourceKind with DATASOURCE_TYPE_IS_INVALID before
     * anything is saved. The guid is built from the kind, not from the raw type; for example, type
     * hive passes kind database to GuidUtils.
     */
    private String generateDatasourceGuid(String datasourceType, String datasourceName) {
        Checker.checkNotEmpty(datasourceType, SystemErrorCode.PARAMS_CHECK_ERROR_1, " datasourceType can not be empty");
        Checker.checkNotEmpty(datasourceName, SystemErrorCode.PARAMS_CHECK_ERROR_1, " datasourceName can not be empty");
        String datasourceKind = datasourceTypeService.getDatasourceKind(datasourceType);
        return GuidUtils.buildDatasourceGuid(datasourceKind, datasourceName);
    }

    /**
     * Null flags count as false because Boolean.TRUE.equals is used. schemaEnable is never
     * consulted, so with every flag false or null the task type is still schema. If sample is
     * false and lineage is true, the result is lineage.
     */
    private String generatePipelineName(Long tenantId, String datasourceName, IntegrationConfigDTO integrationConfig) {
        Checker.checkNotNull(tenantId, SystemErrorCode.PARAMS_CHECK_ERROR_1, " tenantId can not be null");
        Checker.checkNotEmpty(datasourceName, SystemErrorCode.PARAMS_CHECK_ERROR_1, " datasourceName can not be empty");
        //任务类型优先级：sample > lineage > schema
        String taskType = "schema";
        if (Boolean.TRUE.equals(integrationConfig.getSampleEnable())) {
            taskType = "sample";
        } else if (Boolean.TRUE.equals(integrationConfig.getLineageEnable())) {
            taskType = "lineage";
        }
        // For example, tenant 12, name sales_db and lineage enabled give 12_sales_db_lineage_
        // followed by the current date-time string.
        return tenantId + PIPELINE_SEPARATOR + datasourceName + PIPELINE_SEPARATOR + taskType + PIPELINE_SEPARATOR + DateTimeUtil.getCurrentDateTimeSpecial();
    }
}
