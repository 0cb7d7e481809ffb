/*
 * Implements DatasourceServiceConverter as a Spring bean, copying data source records, data source
 * models and metatype mappings property by property. The data source conversions differ from plain
 * copies only in the type property, which each direction routes through the interface's setType or
 * setTypeInverse default method. Ignored targets are never touched: datasourceModel2DO sets no
 * integration schedule, integration config or pipeline name, and DatasourceDO2Model sets no
 * connection. The two map overloads copy the same sixteen metatype mapping properties in opposite
 * directions. Every method returns null for null input.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.biz.model.source.MetatypeMapping;
import com.rallavex.bigmeta.dao.dataobj.datasource.DatasourceDO;
import com.rallavex.bigmeta.dao.dataobj.source.MetatypeMappingDO;

import org.springframework.stereotype.Component;

@Component
public class DatasourceServiceConverterImpl implements DatasourceServiceConverter {

    @Override
    public DatasourceModel DatasourceDO2Model(DatasourceDO datasourceDO) {
        // Null in, null out, so a lookup that found nothing stays null.
        if ( datasourceDO == null ) {
            return null;
        }

        DatasourceModel datasourceModel = new DatasourceModel();

        // The stored string becomes an enum through setType; a value that matches no known code
        // gives a null type, while the rest of the model is still filled in.
        datasourceModel.setType( setType( datasourceDO.getType() ) );
        datasourceModel.setIsDeleted( datasourceDO.getIsDeleted() );
        datasourceModel.setId( datasourceDO.getId() );
        datasourceModel.setGmtDelete( datasourceDO.getGmtDelete() );
        datasourceModel.setGmtUpdate( datasourceDO.getGmtUpdate() );
        datasourceModel.setGmtCreate( datasourceDO.getGmtCreate() );
        datasourceModel.setDeleteOperator( datasourceDO.getDeleteOperator() );
        datasourceModel.setUpdateOperator( datasourceDO.getUpdateOperator() );
        datasourceModel.setCreateOperator( datasourceDO.getCreateOperator() );
        datasourceModel.setTenantId( datasourceDO.getTenantId() );
        // Both id and guid are copied; neither is generated or checked here.
        datasourceModel.setGuid( datasourceDO.getGuid() );
        datasourceModel.setCode( datasourceDO.getCode() );
        datasourceModel.setName( datasourceDO.getName() );
        datasourceModel.setDescription( datasourceDO.getDescription() );
        // The model's connection is not set, because the interface ignores that target.
        datasourceModel.setSchemaTask( datasourceDO.getSchemaTask() );

        return datasourceModel;
    }

    @Override
    public MetatypeMappingDO map(MetatypeMapping mapping) {
        // Model-to-record direction of the metatype mapping; null yields null.
        if ( mapping == null ) {
            return null;
        }

        MetatypeMappingDO metatypeMappingDO = new MetatypeMappingDO();

        metatypeMappingDO.setIsDeleted( mapping.getIsDeleted() );
        metatypeMappingDO.setId( mapping.getId() );
        metatypeMappingDO.setGmtDelete( mapping.getGmtDelete() );
        metatypeMappingDO.setGmtUpdate( mapping.getGmtUpdate() );
        metatypeMappingDO.setGmtCreate( mapping.getGmtCreate() );
        metatypeMappingDO.setDeleteOperator( mapping.getDeleteOperator() );
        metatypeMappingDO.setUpdateOperator( mapping.getUpdateOperator() );
        metatypeMappingDO.setCreateOperator( mapping.getCreateOperator() );
        metatypeMappingDO.setTenantId( mapping.getTenantId() );
        metatypeMappingDO.setTypeCode( mapping.getTypeCode() );
        metatypeMappingDO.setErType( mapping.getErType() );
        metatypeMappingDO.setDataSourceType( mapping.getDataSourceType() );
        metatypeMappingDO.setDataSourceGuid( mapping.getDataSourceGuid() );
        metatypeMappingDO.setTableGuid( mapping.getTableGuid() );
        // mappingConfig passes through with the same type on both sides; no JSON conversion
        // happens for it in either map method.
        metatypeMappingDO.setMappingConfig( mapping.getMappingConfig() );
        metatypeMappingDO.setTaskId( mapping.getTaskId() );

        return metatypeMappingDO;
    }

    @Override
    public MetatypeMapping map(MetatypeMappingDO mapping) {
        // Record-to-model direction, copying the same sixteen properties as the overload above in
        // the same order.
        if ( mapping == null ) {
            return null;
        }

        MetatypeMapping metatypeMapping = new MetatypeMapping();

        metatypeMapping.setIsDeleted( mapping.getIsDeleted() );
        metatypeMapping.setId( mapping.getId() );
        metatypeMapping.setGmtDelete( mapping.getGmtDelete() );
        metatypeMapping.setGmtUpdate( mapping.getGmtUpdate() );
        metatypeMapping.setGmtCreate( mapping.getGmtCreate() );
        metatypeMapping.setDeleteOperator( mapping.getDeleteOperator() );
        metatypeMapping.setUpdateOperator( mapping.getUpdateOperator() );
        metatypeMapping.setCreateOperator( mapping.getCreateOperator() );
        metatypeMapping.setTenantId( mapping.getTenantId() );
        metatypeMapping.setTypeCode( mapping.getTypeCode() );
        metatypeMapping.setErType( mapping.getErType() );
        metatypeMapping.setDataSourceType( mapping.getDataSourceType() );
        metatypeMapping.setDataSourceGuid( mapping.getDataSourceGuid() );
        metatypeMapping.setTableGuid( mapping.getTableGuid() );
        metatypeMapping.setMappingConfig( mapping.getMappingConfig() );
        metatypeMapping.setTaskId( mapping.getTaskId() );

        return metatypeMapping;
    }

    @Override
    public DatasourceDO datasourceModel2DO(DatasourceModel datasourceModel) {
        // Null in, null out, as in DatasourceDO2Model.
        if ( datasourceModel == null ) {
            return null;
        }

        DatasourceDO datasourceDO = new DatasourceDO();

        // The enum goes back to its code string through setTypeInverse. For example, a record
        // whose type matched HIVE's code in any letter case comes back holding exactly HIVE's
        // code.
        datasourceDO.setType( setTypeInverse( datasourceModel.getType() ) );
        datasourceDO.setIsDeleted( datasourceModel.getIsDeleted() );
        datasourceDO.setId( datasourceModel.getId() );
        datasourceDO.setGmtDelete( datasourceModel.getGmtDelete() );
        datasourceDO.setGmtUpdate( datasourceModel.getGmtUpdate() );
        datasourceDO.setGmtCreate( datasourceModel.getGmtCreate() );
        datasourceDO.setDeleteOperator( datasourceModel.getDeleteOperator() );
        datasourceDO.setUpdateOperator( datasourceModel.getUpdateOperator() );
        datasourceDO.setCreateOperator( datasourceModel.getCreateOperator() );
        datasourceDO.setTenantId( datasourceModel.getTenantId() );
        datasourceDO.setGuid( datasourceModel.getGuid() );
        datasourceDO.setCode( datasourceModel.getCode() );
        datasourceDO.setName( datasourceModel.getName() );
        datasourceDO.setDescription( datasourceModel.getDescription() );
        // integrationSchedule, integrationConfig and pipelineName are not set, because the
        // interface ignores them; saving this object as is leaves them at the record's defaults.
        datasourceDO.setSchemaTask( datasourceModel.getSchemaTask() );

        return datasourceDO;
    }
}
