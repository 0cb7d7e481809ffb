package com.rallavex.bigmeta.dao.dataobj.tier;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 数据分级 row. type is a TierTypeEnum name: a GROUP row heads a group, TIER rows belong to one
 * by groupCode.
 */
@Data
@TableName(value = "bigmeta_data_tier", autoResultMap = true)
@EqualsAndHashCode(callSuper = true)
public class DataTierDO extends BaseDO {
    private String code;
    private String name;
    private String groupCode;
    private String groupName;
    private String type;
    private String description;
    private Boolean hasChildren;
}
