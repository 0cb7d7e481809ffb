/*
 * A Spring component that implements DatasourceWebConverter field by field, returning null for
 * null input.
 */
package com.rallavex.bigmeta.controller.web.datasource.converter;

import com.rallavex.bigmeta.biz.model.datasource.Datasource;
import com.rallavex.bigmeta.biz.model.datasource.DatasourceModel;
import com.rallavex.bigmeta.controller.web.datasource.vo.DatasourceVO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.springframework.stereotype.Component;

/**
 * 数据源模型与前端请求和前端展示VO转换类
 */
@Component
public class DatasourceWebConverterImpl implements DatasourceWebConverter {

    @Override
    public DatasourceVO datasourceModel2VO(DatasourceModel datasourceModel) {
        if ( datasourceModel == null ) {
            return null;
        }

        DatasourceVO datasourceVO = new DatasourceVO();

        // Both timestamps go through DateFormatUtil, as the mapping rules require.
        datasourceVO.setCreateTime( DateFormatUtil.localDateTimeToLong( datasourceModel.getGmtCreate() ) );
        datasourceVO.setUpdateTime( DateFormatUtil.localDateTimeToLong( datasourceModel.getGmtUpdate() ) );
        datasourceVO.setId( datasourceModel.getId() );
        datasourceVO.setName( datasourceModel.getName() );
        datasourceVO.setCode( datasourceModel.getCode() );
        datasourceVO.setType( datasourceModel.getType() );
        datasourceVO.setDescription( datasourceModel.getDescription() );
        // The connection object is passed on by reference, not copied.
        datasourceVO.setConnection( datasourceModel.getConnection() );
        datasourceVO.setCreateOperator( datasourceModel.getCreateOperator() );

        return datasourceVO;
    }

    @Override
    public DatasourceModel request2DatasourceModel(Datasource datasource) {
        if ( datasource == null ) {
            return null;
        }

        DatasourceModel datasourceModel = new DatasourceModel();

        // The enum comes from str2Enum, which knows only HIVE and KAFKA. The connection on the
        // next lines uses DatasourceTypeEnum.getByCode, so both lookups must accept the type.
        datasourceModel.setType( str2Enum( datasource.getType() ) );
        datasourceModel.setId( datasource.getId() );
        datasourceModel.setCode( datasource.getCode() );
        datasourceModel.setName( datasource.getName() );
        datasourceModel.setDescription( datasource.getDescription() );
        // createOperator and tenantId are not mapped here. The controller sets them after
        // conversion.
        datasourceModel.setConnection( getConnection( datasource.getConnectionArgs(), datasource.getType() ) );

        return datasourceModel;
    }
}
