package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;

import java.util.function.Predicate;

/**
 * 临时表的匹配策略
 */
public interface TempTableRule extends Predicate<EntityTableDO> {


}
