/*
 * Converts tasks both ways between the stored TaskDO form and the TaskModel business form. Each
 * direction walks the same tree from the top down: task, pipeline config, pipeline source, then
 * source config, with one helper per level that calls the next. A null at any level returns null
 * for that level and stops the descent there. Init-task and service-source-config values are not
 * copied field by field; they go through convertTask, getInitTaskMap, getServiceSourceConfig and
 * getConfigMap.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.task.PipelineConfig;
import com.rallavex.bigmeta.biz.model.task.PipelineSource;
import com.rallavex.bigmeta.biz.model.task.SourceConfig;
import com.rallavex.bigmeta.biz.model.task.TaskModel;
import com.rallavex.bigmeta.dao.dataobj.task.PipelineConfigDO;
import com.rallavex.bigmeta.dao.dataobj.task.PipelineSourceDO;
import com.rallavex.bigmeta.dao.dataobj.task.SourceConfigDO;
import com.rallavex.bigmeta.dao.dataobj.task.TaskDO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class TaskConverterImpl implements TaskConverter {

    /**
     * Builds the model with its builder. Field names differ between the two sides: the DO's
     * integrationConfig becomes pipelineConfig, and integrationSchedule becomes scheduleConfig.
     */
    @Override
    public TaskModel taskDO2Model(TaskDO taskDO) {
        if ( taskDO == null ) {
            return null;
        }

        TaskModel.TaskModelBuilder taskModel = TaskModel.builder();

        taskModel.pipelineConfig( pipelineConfigDOToPipelineConfig( taskDO.getIntegrationConfig() ) );
        // The schedule value is passed through without conversion, unlike the pipeline config on
        // the line above.
        taskModel.scheduleConfig( taskDO.getIntegrationSchedule() );
        taskModel.id( taskDO.getId() );
        taskModel.taskName( taskDO.getTaskName() );
        taskModel.tenantId( taskDO.getTenantId() );
        // initTask goes through convertTask here, and the reverse direction uses getInitTaskMap;
        // keep the two in step.
        taskModel.initTask( convertTask(taskDO.getInitTask()) );

        return taskModel.build();
    }

    /**
     * Reverse of taskDO2Model: fills a new TaskDO through setters, mapping pipelineConfig back to
     * integrationConfig and scheduleConfig back to integrationSchedule.
     */
    @Override
    public TaskDO taskModel2DO(TaskModel taskModel) {
        if ( taskModel == null ) {
            return null;
        }

        TaskDO taskDO = new TaskDO();

        taskDO.setIntegrationConfig( pipelineConfigToPipelineConfigDO( taskModel.getPipelineConfig() ) );
        taskDO.setIntegrationSchedule( taskModel.getScheduleConfig() );
        taskDO.setId( taskModel.getId() );
        taskDO.setTenantId( taskModel.getTenantId() );
        taskDO.setTaskName( taskModel.getTaskName() );
        taskDO.setInitTask( getInitTaskMap(taskModel.getInitTask()) );

        return taskDO;
    }

    /**
     * Copies type directly. serviceSourceConfig comes from getServiceSourceConfig, which is given
     * the whole DO rather than a single field.
     */
    protected SourceConfig sourceConfigDOToSourceConfig(SourceConfigDO sourceConfigDO) {
        if ( sourceConfigDO == null ) {
            return null;
        }

        SourceConfig.SourceConfigBuilder sourceConfig = SourceConfig.builder();

        sourceConfig.type( sourceConfigDO.getType() );
        sourceConfig.serviceSourceConfig( getServiceSourceConfig(sourceConfigDO) );

        return sourceConfig.build();
    }

    /**
     * Copies datasourceId and converts the nested config; a null config still yields a source,
     * whose config is null.
     */
    protected PipelineSource pipelineSourceDOToPipelineSource(PipelineSourceDO pipelineSourceDO) {
        if ( pipelineSourceDO == null ) {
            return null;
        }

        PipelineSource.PipelineSourceBuilder pipelineSource = PipelineSource.builder();

        pipelineSource.datasourceId( pipelineSourceDO.getDatasourceId() );
        pipelineSource.config( sourceConfigDOToSourceConfig( pipelineSourceDO.getConfig() ) );

        return pipelineSource.build();
    }

    /**
     * Copies the six enable flags and the pipeline name unchanged, then the lineage map, then the
     * nested source.
     */
    protected PipelineConfig pipelineConfigDOToPipelineConfig(PipelineConfigDO pipelineConfigDO) {
        if ( pipelineConfigDO == null ) {
            return null;
        }

        PipelineConfig.PipelineConfigBuilder pipelineConfig = PipelineConfig.builder();

        pipelineConfig.sampleEnable( pipelineConfigDO.getSampleEnable() );
        pipelineConfig.schemaEnable( pipelineConfigDO.getSchemaEnable() );
        pipelineConfig.lineageEnable( pipelineConfigDO.getLineageEnable() );
        pipelineConfig.customSchemaEnable( pipelineConfigDO.getCustomSchemaEnable() );
        pipelineConfig.realSchemaEnable( pipelineConfigDO.getRealSchemaEnable() );
        pipelineConfig.resultSetEnable( pipelineConfigDO.getResultSetEnable() );
        pipelineConfig.pipelineName( pipelineConfigDO.getPipelineName() );
        // lineageConfig is copied into a new LinkedHashMap that keeps the source map's iteration
        // order, so adding or removing keys on one map does not affect the other, though the
        // values are shared. A null map skips the builder call entirely.
        Map<String, Object> map = pipelineConfigDO.getLineageConfig();
        if ( map != null ) {
            pipelineConfig.lineageConfig( new LinkedHashMap<String, Object>( map ) );
        }
        pipelineConfig.source( pipelineSourceDOToPipelineSource( pipelineConfigDO.getSource() ) );

        return pipelineConfig.build();
    }

    /**
     * Mirror of sourceConfigDOToSourceConfig; the service source config goes through getConfigMap,
     * which is given the whole SourceConfig.
     */
    protected SourceConfigDO sourceConfigToSourceConfigDO(SourceConfig sourceConfig) {
        if ( sourceConfig == null ) {
            return null;
        }

        SourceConfigDO sourceConfigDO = new SourceConfigDO();

        sourceConfigDO.setType( sourceConfig.getType() );
        sourceConfigDO.setServiceSourceConfig( getConfigMap( sourceConfig ) );

        return sourceConfigDO;
    }

    /**
     * Mirror of pipelineSourceDOToPipelineSource: datasourceId is copied and the nested config is
     * converted, with null staying null.
     */
    protected PipelineSourceDO pipelineSourceToPipelineSourceDO(PipelineSource pipelineSource) {
        if ( pipelineSource == null ) {
            return null;
        }

        PipelineSourceDO pipelineSourceDO = new PipelineSourceDO();

        pipelineSourceDO.setDatasourceId( pipelineSource.getDatasourceId() );
        pipelineSourceDO.setConfig( sourceConfigToSourceConfigDO( pipelineSource.getConfig() ) );

        return pipelineSourceDO;
    }

    /**
     * Sets the same fields as pipelineConfigDOToPipelineConfig, in a slightly different order, on
     * a freshly constructed PipelineConfigDO.
     */
    protected PipelineConfigDO pipelineConfigToPipelineConfigDO(PipelineConfig pipelineConfig) {
        if ( pipelineConfig == null ) {
            return null;
        }

        PipelineConfigDO pipelineConfigDO = new PipelineConfigDO();

        pipelineConfigDO.setSampleEnable( pipelineConfig.getSampleEnable() );
        pipelineConfigDO.setSchemaEnable( pipelineConfig.getSchemaEnable() );
        pipelineConfigDO.setLineageEnable( pipelineConfig.getLineageEnable() );
        pipelineConfigDO.setRealSchemaEnable( pipelineConfig.getRealSchemaEnable() );
        pipelineConfigDO.setCustomSchemaEnable( pipelineConfig.getCustomSchemaEnable() );
        pipelineConfigDO.setResultSetEnable( pipelineConfig.getResultSetEnable() );
        // As in the forward direction, a non-null lineage map is copied rather than shared. A null
        // map leaves lineageConfig as the new PipelineConfigDO set it.
        Map<String, Object> map = pipelineConfig.getLineageConfig();
        if ( map != null ) {
            pipelineConfigDO.setLineageConfig( new LinkedHashMap<String, Object>( map ) );
        }
        pipelineConfigDO.setPipelineName( pipelineConfig.getPipelineName() );
        pipelineConfigDO.setSource( pipelineSourceToPipelineSourceDO( pipelineConfig.getSource() ) );

        return pipelineConfigDO;
    }
}
