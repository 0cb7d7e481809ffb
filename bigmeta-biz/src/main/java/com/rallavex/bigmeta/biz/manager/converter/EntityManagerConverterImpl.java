/*
 * Implements the MetaTypeModel-to-MetaTypeRequest mapping by copying fields one by one into the
 * request's builder.
 */
package com.rallavex.bigmeta.biz.manager.converter;

import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import org.springframework.stereotype.Component;

@Component
public class EntityManagerConverterImpl implements EntityManagerConverter {

    @Override
    public MetaTypeRequest map(MetaTypeModel in) {
        // A null model yields null, not an empty request.
        if ( in == null ) {
            return null;
        }

        MetaTypeRequest.MetaTypeRequestBuilder metaTypeRequest = MetaTypeRequest.builder();

        // Only id, tenantId, typeCode and erType are copied; any other request field is left as
        // the builder leaves it.
        metaTypeRequest.id( in.getId() );
        metaTypeRequest.tenantId( in.getTenantId() );
        metaTypeRequest.typeCode( in.getTypeCode() );
        metaTypeRequest.erType( in.getErType() );

        return metaTypeRequest.build();
    }
}
