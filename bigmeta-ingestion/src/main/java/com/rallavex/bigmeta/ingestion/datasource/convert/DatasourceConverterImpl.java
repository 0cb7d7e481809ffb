/*
 * Copies datasource data field by field in both directions between the transfer object and the
 * stored row. Each direction passes the nested integration config and schedule to a matching
 * protected helper, which returns null for a null input, so a missing nested part stays null on
 * the other side. Every map is copied into a new LinkedHashMap that keeps the source's iteration
 * order. The copy is shallow: edits to the result's top-level map do not reach the source, but
 * nested values are shared. The tenant id is only passed toward the stored row.
 */
package com.rallavex.bigmeta.ingestion.datasource.convert;

import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.dataobj.datasource.IntegrationConfigDO;
import com.rallavex.bigmeta.dao.dataobj.datasource.IntegrationScheduleDO;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationConfigDTO;
import com.rallavex.bigmeta.ingestion.datasource.dto.IntegrationScheduleDTO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class DatasourceConverterImpl implements DatasourceConverter {

    @Override
    public DatasourceDO toDatasourceDO(DatasourceDTO createDatasourceDTO, Long tenantId) {
        // Null comes back only when both inputs are null. For example, (null, 7L) still yields a
        // row: its tenantId is 7, and every other field keeps whatever the builder gives by
        // default.
        if ( createDatasourceDTO == null && tenantId == null ) {
            return null;
        }

        com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO.DatasourceDOBuilder datasourceDO = DatasourceDO.builder();

        // DTO fields are read only when a DTO is present, so the tenant-only case above never
        // dereferences null.
        if ( createDatasourceDTO != null ) {
            datasourceDO.guid( createDatasourceDTO.getGuid() );
            datasourceDO.pipelineName( createDatasourceDTO.getPipelineName() );
            datasourceDO.name( createDatasourceDTO.getName() );
            datasourceDO.type( createDatasourceDTO.getType() );
            datasourceDO.description( createDatasourceDTO.getDescription() );
            datasourceDO.owner( createDatasourceDTO.getOwner() );
            Map<String, Object> map = createDatasourceDTO.getConnectionArgs();
            // A null map is skipped, so connectionArgs is left unset on the builder rather than
            // given a copy.
            if ( map != null ) {
                datasourceDO.connectionArgs( new LinkedHashMap<String, Object>( map ) );
            }
            // The helpers map null to null, so the nested parts need no null check here.
            datasourceDO.integrationConfig( integrationConfigDTOToIntegrationConfigDO( createDatasourceDTO.getIntegrationConfig() ) );
            datasourceDO.integrationSchedule( integrationScheduleDTOToIntegrationScheduleDO( createDatasourceDTO.getIntegrationSchedule() ) );
        }

        // tenantId lives on BaseDO, outside the builder, so it is set on the built row.
        DatasourceDO built = datasourceDO.build();
        built.setTenantId( tenantId );
        return built;
    }

    @Override
    public DatasourceDTO toDatasourceDTO(DatasourceDO datasourceDO) {
        // Unlike the other direction, one null input is enough to return null here.
        if ( datasourceDO == null ) {
            return null;
        }

        DatasourceDTO datasourceDTO = new DatasourceDTO();

        datasourceDTO.setGuid( datasourceDO.getGuid() );
        datasourceDTO.setPipelineName( datasourceDO.getPipelineName() );
        datasourceDTO.setName( datasourceDO.getName() );
        datasourceDTO.setType( datasourceDO.getType() );
        datasourceDTO.setDescription( datasourceDO.getDescription() );
        datasourceDTO.setOwner( datasourceDO.getOwner() );
        Map<String, Object> map = datasourceDO.getConnectionArgs();
        // Same shallow-copy rule as the row side; a null map leaves the DTO's connectionArgs
        // untouched.
        if ( map != null ) {
            datasourceDTO.setConnectionArgs( new LinkedHashMap<String, Object>( map ) );
        }
        datasourceDTO.setIntegrationConfig( integrationConfigDOToIntegrationConfigDTO( datasourceDO.getIntegrationConfig() ) );
        datasourceDTO.setIntegrationSchedule( integrationScheduleDOToIntegrationScheduleDTO( datasourceDO.getIntegrationSchedule() ) );

        return datasourceDTO;
    }

    /**
     * Copies the three enable flags as Boolean objects, so a null flag stays null rather than
     * becoming false, and copies the lineage and source maps into fresh LinkedHashMaps only when
     * they are non-null.
     */
    protected IntegrationConfigDO integrationConfigDTOToIntegrationConfigDO(IntegrationConfigDTO integrationConfigDTO) {
        if ( integrationConfigDTO == null ) {
            return null;
        }

        IntegrationConfigDO integrationConfigDO = new IntegrationConfigDO();

        integrationConfigDO.setSchemaEnable( integrationConfigDTO.getSchemaEnable() );
        integrationConfigDO.setSampleEnable( integrationConfigDTO.getSampleEnable() );
        integrationConfigDO.setLineageEnable( integrationConfigDTO.getLineageEnable() );
        Map<String, Object> map = integrationConfigDTO.getLineageConfig();
        if ( map != null ) {
            integrationConfigDO.setLineageConfig( new LinkedHashMap<String, Object>( map ) );
        }
        Map<String, Object> map1 = integrationConfigDTO.getSourceConfig();
        if ( map1 != null ) {
            integrationConfigDO.setSourceConfig( new LinkedHashMap<String, Object>( map1 ) );
        }

        return integrationConfigDO;
    }

    /**
     * Carries the cron text and schedule type over unchanged, with no parsing or validation.
     */
    protected IntegrationScheduleDO integrationScheduleDTOToIntegrationScheduleDO(IntegrationScheduleDTO integrationScheduleDTO) {
        if ( integrationScheduleDTO == null ) {
            return null;
        }

        IntegrationScheduleDO integrationScheduleDO = new IntegrationScheduleDO();

        integrationScheduleDO.setCron( integrationScheduleDTO.getCron() );
        integrationScheduleDO.setScheduleType( integrationScheduleDTO.getScheduleType() );

        return integrationScheduleDO;
    }

    /**
     * Mirrors the DTO-to-row config helper, copying the same three flags and the same two maps the
     * other way.
     */
    protected IntegrationConfigDTO integrationConfigDOToIntegrationConfigDTO(IntegrationConfigDO integrationConfigDO) {
        if ( integrationConfigDO == null ) {
            return null;
        }

        IntegrationConfigDTO integrationConfigDTO = new IntegrationConfigDTO();

        integrationConfigDTO.setSchemaEnable( integrationConfigDO.getSchemaEnable() );
        integrationConfigDTO.setSampleEnable( integrationConfigDO.getSampleEnable() );
        integrationConfigDTO.setLineageEnable( integrationConfigDO.getLineageEnable() );
        Map<String, Object> map = integrationConfigDO.getLineageConfig();
        if ( map != null ) {
            integrationConfigDTO.setLineageConfig( new LinkedHashMap<String, Object>( map ) );
        }
        Map<String, Object> map1 = integrationConfigDO.getSourceConfig();
        if ( map1 != null ) {
            integrationConfigDTO.setSourceConfig( new LinkedHashMap<String, Object>( map1 ) );
        }

        return integrationConfigDTO;
    }

    /**
     * Mirrors the schedule helper above, again copying cron and schedule type unchanged.
     */
    protected IntegrationScheduleDTO integrationScheduleDOToIntegrationScheduleDTO(IntegrationScheduleDO integrationScheduleDO) {
        if ( integrationScheduleDO == null ) {
            return null;
        }

        IntegrationScheduleDTO integrationScheduleDTO = new IntegrationScheduleDTO();

        integrationScheduleDTO.setCron( integrationScheduleDO.getCron() );
        integrationScheduleDTO.setScheduleType( integrationScheduleDO.getScheduleType() );

        return integrationScheduleDTO;
    }
}
