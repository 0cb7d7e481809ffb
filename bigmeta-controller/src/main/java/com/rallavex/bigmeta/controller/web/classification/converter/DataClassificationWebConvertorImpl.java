/*
 * Converts a client's save request into the mining layer's DataClassificationModel, and a model
 * into the DataClassificationVO sent back to clients. Java picks between the two map overloads by
 * argument type. Both overloads return null for null input. Otherwise each builds a fresh target
 * and fills it field by field through getters and setters. Nested request objects go through their
 * own mapping methods before they are set on the model, while the model-to-VO direction passes
 * every value through unchanged.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.controller.web.classification.request.DataClassificationSaveRequest;
import com.rallavex.bigmeta.controller.web.classification.request.PropagationRuleSetRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.DataClassificationVO;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationModel;
import com.rallavex.bigmeta.mining.classification.rule.PropagationRuleSet;

public class DataClassificationWebConvertorImpl implements DataClassificationWebConvertor {

    @Override
    public DataClassificationModel map(DataClassificationSaveRequest request) {
        if ( request == null ) {
            return null;
        }

        DataClassificationModel dataClassificationModel = new DataClassificationModel();

        dataClassificationModel.setId( request.getId() );
        dataClassificationModel.setCode( request.getCode() );
        dataClassificationModel.setTenantId( request.getTenantId() );
        dataClassificationModel.setVersion( request.getVersion() );
        dataClassificationModel.setPreRuleFetchDataPercent( request.getPreRuleFetchDataPercent() );
        dataClassificationModel.setPreRuleMatchedCondition( request.getPreRuleMatchedCondition() );
        dataClassificationModel.setPreRuleSet( request.getPreRuleSet() );
        dataClassificationModel.setClassificationLogicType( request.getClassificationLogicType() );
        dataClassificationModel.setClassificationRuleSet( request.getClassificationRuleSet() );
        // The algorithm is routed through the map overload selected by its AlgorithmRequest type
        // instead of being set directly.
        dataClassificationModel.setAlgorithm( map( request.getAlgorithm() ) );
        dataClassificationModel.setAlgorithmMatchedCondition( request.getAlgorithmMatchedCondition() );
        // The propagation rule set goes through the helper below, so a null request value stays
        // null on the model.
        dataClassificationModel.setPropagationRuleSet( propagationRuleSetRequestToPropagationRuleSet( request.getPropagationRuleSet() ) );

        return dataClassificationModel;
    }

    @Override
    public DataClassificationVO map(DataClassificationModel dataClassificationModel) {
        if ( dataClassificationModel == null ) {
            return null;
        }

        DataClassificationVO dataClassificationVO = new DataClassificationVO();

        dataClassificationVO.setId( dataClassificationModel.getId() );
        dataClassificationVO.setCode( dataClassificationModel.getCode() );
        dataClassificationVO.setTenantId( dataClassificationModel.getTenantId() );
        dataClassificationVO.setVersion( dataClassificationModel.getVersion() );
        dataClassificationVO.setPreRuleFetchDataPercent( dataClassificationModel.getPreRuleFetchDataPercent() );
        dataClassificationVO.setPreRuleMatchedCondition( dataClassificationModel.getPreRuleMatchedCondition() );
        dataClassificationVO.setPreRuleSet( dataClassificationModel.getPreRuleSet() );
        dataClassificationVO.setClassificationLogicType( dataClassificationModel.getClassificationLogicType() );
        dataClassificationVO.setClassificationRuleSet( dataClassificationModel.getClassificationRuleSet() );
        dataClassificationVO.setAlgorithm( dataClassificationModel.getAlgorithm() );
        dataClassificationVO.setAlgorithmMatchedCondition( dataClassificationModel.getAlgorithmMatchedCondition() );
        dataClassificationVO.setPropagationRuleSet( dataClassificationModel.getPropagationRuleSet() );

        return dataClassificationVO;
    }

    /**
     * Null maps to null, and any other request yields a newly constructed PropagationRuleSet on
     * which no request values are set. Only whether a propagation rule set was supplied therefore
     * reaches the model.
     */
    protected PropagationRuleSet propagationRuleSetRequestToPropagationRuleSet(PropagationRuleSetRequest propagationRuleSetRequest) {
        if ( propagationRuleSetRequest == null ) {
            return null;
        }

        PropagationRuleSet propagationRuleSet = new PropagationRuleSet();

        return propagationRuleSet;
    }
}
