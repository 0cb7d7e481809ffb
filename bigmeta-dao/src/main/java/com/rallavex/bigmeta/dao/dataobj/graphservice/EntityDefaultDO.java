package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 图库默认标签
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
@TableName(value = "bigmeta_entity_default", autoResultMap = true)
public class EntityDefaultDO extends BaseRelationVertexDO {

}
