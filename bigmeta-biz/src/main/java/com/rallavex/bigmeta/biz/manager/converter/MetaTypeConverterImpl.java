/*
 * Maps a MetaTypeModel to a MetaTypeRequest by copying four fields into the request builder.
 */
package com.rallavex.bigmeta.biz.manager.converter;

import com.rallavex.bigmeta.lake.typesystem.service.dto.MetaTypeRequest;
import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import org.springframework.stereotype.Component;

@Component
public class MetaTypeConverterImpl implements MetaTypeConverter{
    @Override
    public MetaTypeRequest map(MetaTypeModel in){
        // Null input maps to null rather than to an empty request.
        if (in == null) {
            return null;
        }

        MetaTypeRequest.MetaTypeRequestBuilder metaTypeRequest = MetaTypeRequest.builder();

        // Fields of the model other than these four are not carried over.
        metaTypeRequest.id(in.getId());
        metaTypeRequest.tenantId(in.getTenantId());
        metaTypeRequest.typeCode(in.getTypeCode());
        metaTypeRequest.erType(in.getErType());

        return metaTypeRequest.build();
    }
}
