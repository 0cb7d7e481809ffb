package com.rallavex.bigmeta.atlas.rule;

import com.rallavex.bigmeta.atlas.model.TableAtlasModel;

import java.util.function.Predicate;

/**
 * 临时表规则
 */
public interface AtlasTempTableRule extends Predicate<TableAtlasModel> {

}
