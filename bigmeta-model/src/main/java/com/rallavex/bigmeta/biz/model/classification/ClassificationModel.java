package com.rallavex.bigmeta.biz.model.classification;

import com.rallavex.bigmeta.biz.model.BaseModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A classification under a fourth-level directory. tierCodes are the tiers a request binds it to,
 * tiers the bound tiers read back; configStatus is 1 when a classification config exists, else 0.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ClassificationModel extends BaseModel {

    private String code;

    private String name;

    private String description;

    private Long directoryId;

    private List<String> tierCodes;

    private List<TierModel> tiers;

    private Integer configStatus;
}
