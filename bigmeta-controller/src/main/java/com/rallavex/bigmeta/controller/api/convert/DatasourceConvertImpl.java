/*
 * Implements DatasourceConvert as a Spring bean by copying request fields into a fresh
 * DatasourceDTO. A null input gives null at every level, and a null map or schedule type leaves
 * that DTO field unset. Maps are copied into new LinkedHashMaps, so the DTO never holds the
 * request's own map instance. The create path copies name and type, the update path copies guid
 * and pipeline name, and both share the helpers for config and schedule.
 */
package com.rallavex.bigmeta.controller.api.convert;

import com.rallavex.bigmeta.controller.api.request.CreateDatasourceRequest;
import com.rallavex.bigmeta.controller.api.request.UpdateDatasourceRequest;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationConfigDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationScheduleDTO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DatasourceConvertImpl implements DatasourceConvert {

    @Override
    public DatasourceDTO toDatasourceDTO(CreateDatasourceRequest request) {
        if ( request == null ) {
            return null;
        }

        DatasourceDTO datasourceDTO = new DatasourceDTO();

        // Only the create path sets name and type; guid and pipeline name stay unset here.
        datasourceDTO.setName( request.getName() );
        datasourceDTO.setType( request.getType() );
        datasourceDTO.setDescription( request.getDescription() );
        Map<String, Object> map = request.getConnectionArgs();
        if ( map != null ) {
            // The copy is shallow: later changes to the request's map do not reach the DTO, but
            // the value objects are shared.
            datasourceDTO.setConnectionArgs( new LinkedHashMap<String, Object>( map ) );
        }
        datasourceDTO.setIntegrationConfig( integrationConfigToIntegrationConfigDTO( request.getIntegrationConfig() ) );
        datasourceDTO.setIntegrationSchedule( scheduleToIntegrationScheduleDTO( request.getIntegrationSchedule() ) );

        return datasourceDTO;
    }

    @Override
    public DatasourceDTO toDatasourceDTO(UpdateDatasourceRequest request) {
        if ( request == null ) {
            return null;
        }

        DatasourceDTO datasourceDTO = new DatasourceDTO();

        // Only the update path sets guid and pipeline name; name and type are not copied.
        datasourceDTO.setGuid( request.getGuid() );
        datasourceDTO.setPipelineName( request.getPipelineName() );
        datasourceDTO.setDescription( request.getDescription() );
        Map<String, Object> map = request.getConnectionArgs();
        if ( map != null ) {
            datasourceDTO.setConnectionArgs( new LinkedHashMap<String, Object>( map ) );
        }
        // The update request's config and schedule go through the same helpers, which take the
        // CreateDatasourceRequest nested types.
        datasourceDTO.setIntegrationConfig( integrationConfigToIntegrationConfigDTO( request.getIntegrationConfig() ) );
        datasourceDTO.setIntegrationSchedule( scheduleToIntegrationScheduleDTO( request.getIntegrationSchedule() ) );

        return datasourceDTO;
    }

    /**
     * Copies the three enable flags as they are and copies each non-null config map into its own
     * LinkedHashMap.
     */
    protected IntegrationConfigDTO integrationConfigToIntegrationConfigDTO(CreateDatasourceRequest.IntegrationConfig integrationConfig) {
        if ( integrationConfig == null ) {
            return null;
        }

        IntegrationConfigDTO integrationConfigDTO = new IntegrationConfigDTO();

        integrationConfigDTO.setSchemaEnable( integrationConfig.getSchemaEnable() );
        integrationConfigDTO.setSampleEnable( integrationConfig.getSampleEnable() );
        integrationConfigDTO.setLineageEnable( integrationConfig.getLineageEnable() );
        Map<String, Object> map = integrationConfig.getLineageConfig();
        if ( map != null ) {
            integrationConfigDTO.setLineageConfig( new LinkedHashMap<String, Object>( map ) );
        }
        Map<String, Object> map1 = integrationConfig.getSourceConfig();
        if ( map1 != null ) {
            integrationConfigDTO.setSourceConfig( new LinkedHashMap<String, Object>( map1 ) );
        }

        return integrationConfigDTO;
    }

    protected IntegrationScheduleDTO scheduleToIntegrationScheduleDTO(CreateDatasourceRequest.Schedule schedule) {
        if ( schedule == null ) {
            return null;
        }

        IntegrationScheduleDTO integrationScheduleDTO = new IntegrationScheduleDTO();

        // The cron text is copied without checking.
        integrationScheduleDTO.setCron( schedule.getCron() );
        if ( schedule.getScheduleType() != null ) {
            // The enum is stored as its constant name() string, so the DTO holds text rather than
            // the enum.
            integrationScheduleDTO.setScheduleType( schedule.getScheduleType().name() );
        }

        return integrationScheduleDTO;
    }
}
