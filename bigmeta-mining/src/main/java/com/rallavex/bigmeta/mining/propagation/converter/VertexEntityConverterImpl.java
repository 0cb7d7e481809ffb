/*
 * Converts column vertex responses into BaseVertex objects. For a single response it copies guid
 * and tenantId, pulls version and tableGuid from the response data through null-safe helpers, and
 * then runs the interface hook for lineage lists and properties. The list method does this for
 * each response in order.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.graphservice.model.ColumnVertexModel;
import com.rallavex.bigmeta.mining.model.BaseVertex;
import com.rallavex.bigmeta.service.res.VertexResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class VertexEntityConverterImpl implements VertexEntityConverter {

    @Override
    public BaseVertex lineageResponse2ColumnEntity(VertexResponse<ColumnVertexModel> lineageResponse) {
        if (lineageResponse == null) {
            return null;
        }

        BaseVertex baseVertex = new BaseVertex();

        // Each helper returns null when the response or its data is missing, so a response without
        // data still yields a vertex that carries only guid and tenantId.
        baseVertex.setVersion( lineageResponseDataVersion( lineageResponse ) );
        baseVertex.setTableGuid( lineageResponseDataTableGuid( lineageResponse ) );
        baseVertex.setGuid( lineageResponse.getGuid() );
        baseVertex.setTenantId( lineageResponse.getTenantId() );

        // This runs after the plain copies and returns early when data is null.
        addResponseData2Entity( baseVertex, lineageResponse );

        return baseVertex;
    }

    @Override
    public List<BaseVertex> lineageResponseList2ColumnEntityList(List<VertexResponse<ColumnVertexModel>> lineageResponseList) {
        if ( lineageResponseList == null ) {
            return null;
        }

        // A null element maps to a null vertex rather than being skipped.
        List<BaseVertex> list = new ArrayList<BaseVertex>( lineageResponseList.size() );
        for ( VertexResponse<ColumnVertexModel> vertexResponse : lineageResponseList ) {
            list.add( lineageResponse2ColumnEntity( vertexResponse ) );
        }

        return list;
    }

    private Long lineageResponseDataVersion(VertexResponse<ColumnVertexModel> vertexResponse) {
        if ( vertexResponse == null ) {
            return null;
        }
        ColumnVertexModel data = vertexResponse.getData();
        if ( data == null ) {
            return null;
        }
        Long version = data.getVersion();
        if ( version == null ) {
            return null;
        }
        return version;
    }

    /**
     * The same null chain as the version helper, applied to tableGuid.
     */
    private String lineageResponseDataTableGuid(VertexResponse<ColumnVertexModel> vertexResponse) {
        if ( vertexResponse == null ) {
            return null;
        }
        ColumnVertexModel data = vertexResponse.getData();
        if ( data == null ) {
            return null;
        }
        String tableGuid = data.getTableGuid();
        if ( tableGuid == null ) {
            return null;
        }
        return tableGuid;
    }
}
