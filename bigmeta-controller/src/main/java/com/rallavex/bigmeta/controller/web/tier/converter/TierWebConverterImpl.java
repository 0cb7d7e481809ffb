/*
 * Implements both TierModel-to-TierVO mappings by copying fields one by one; the two methods
 * differ only in where name and code come from.
 */
package com.rallavex.bigmeta.controller.web.tier.converter;

import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.controller.web.tier.vo.TierVO;

import org.springframework.stereotype.Component;

@Component
public class TierWebConverterImpl implements TierWebConverter {
    /**
     * Copies the tier's own name and code. A null model yields null rather than an empty VO.
     */
    @Override
    public TierVO modelVO(TierModel model) {
        if (model == null) {
            return null;
        }
        TierVO tierVO = new TierVO();
        tierVO.setId(model.getId());
        tierVO.setName(model.getName());
        tierVO.setCode(model.getCode());
        tierVO.setDescription(model.getDescription());
        tierVO.setHasChildren(model.getHasChildren());
        tierVO.setUpdateOperator(model.getUpdateOperator());
        tierVO.setCreateTime(model.getCreateTime());
        tierVO.setUpdateTime(model.getUpdateTime());
        return tierVO;
    }

    /**
     * Used for groups: name and code are read from groupName and groupCode, and the other fields
     * are copied exactly as in modelVO.
     */
    @Override
    public TierVO model2VO(TierModel model) {
        if (model == null) {
            return null;
        }
        TierVO tierVO = new TierVO();
        tierVO.setName(model.getGroupName());
        tierVO.setCode(model.getGroupCode());
        tierVO.setId(model.getId());
        tierVO.setDescription(model.getDescription());
        tierVO.setHasChildren(model.getHasChildren());
        tierVO.setUpdateOperator(model.getUpdateOperator());
        tierVO.setCreateTime(model.getCreateTime());
        tierVO.setUpdateTime(model.getUpdateTime());
        return tierVO;
    }
}
