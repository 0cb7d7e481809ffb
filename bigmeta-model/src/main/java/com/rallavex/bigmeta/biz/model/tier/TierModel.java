package com.rallavex.bigmeta.biz.model.tier;

import com.rallavex.bigmeta.biz.enums.TierTypeEnum;
import com.rallavex.bigmeta.biz.model.BaseModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A tier group (type GROUP, named by groupCode/groupName) or a tier inside a group (type TIER,
 * named by code/name). createTime and updateTime are epoch milliseconds of gmtCreate and gmtUpdate.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class TierModel extends BaseModel {

    private String code;

    private String name;

    private String groupCode;

    private String groupName;

    private TierTypeEnum type;

    private String description;

    private Boolean hasChildren;

    private Long createTime;

    private Long updateTime;
}
