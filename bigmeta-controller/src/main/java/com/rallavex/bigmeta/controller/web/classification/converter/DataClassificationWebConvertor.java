/*
 * Declares mappings between the data classification save request, the mining
 * DataClassificationModel and its response VO. No Spring component model is set, so callers reach
 * them through INSTANCE.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.controller.web.classification.request.AlgorithmRequest;
import com.rallavex.bigmeta.controller.web.classification.request.DataClassificationSaveRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.DataClassificationVO;
import com.rallavex.bigmeta.mining.classification.algorithm.Algorithm;
import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmFactory;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper
public interface DataClassificationWebConvertor {

    DataClassificationWebConvertor INSTANCE = Mappers.getMapper(DataClassificationWebConvertor.class);

    DataClassificationModel map(DataClassificationSaveRequest request);

    DataClassificationVO map(DataClassificationModel model);


    /**
     * Lets MapStruct turn an AlgorithmRequest into an Algorithm during mapping. A missing request
     * or type yields null; otherwise AlgorithmFactory builds the Algorithm from the type and
     * config.
     */
    default Algorithm map(AlgorithmRequest request) {
        if (request == null || request.getType() == null) {
            return null;
        }
        return AlgorithmFactory.create(request.getType(), request.getConfig());
    }


}
