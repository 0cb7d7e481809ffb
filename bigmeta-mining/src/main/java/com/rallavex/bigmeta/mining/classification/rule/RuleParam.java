/*
 * Holds one entity object per RuleEntityType and resolves dotted paths against those entities for
 * rules. Instances come only from getInstance or withParam, which create the backing map.
 * addEntityInstance adds or replaces the entity for a type and returns the same instance for
 * chaining. getPathValue treats the text before the first dot as the entity type, serializes that
 * entity to JSON with fastjson and reads the remainder with JSONPath, so every lookup serializes
 * the entity again.
 */
package com.rallavex.bigmeta.mining.classification.rule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;

import java.util.HashMap;
import java.util.Map;

/**
 * 存放规则所依赖的 各种实例 根据枚举类型选择具体实例 从而比较实例中的字段值
 */
public class RuleParam {

  /**
   * 路径分隔符（正则形式）
   */
  private static final String PATH_SEPARATOR = "\\.";
  private Map<RuleEntityType, Object> params;

  private RuleParam() {
  }

  public static RuleParam getInstance() {
    RuleParam ruleParam = new RuleParam();
    ruleParam.params = new HashMap<>();
    return ruleParam;
  }

  public static RuleParam withParam(RuleEntityType ruleEntityType, Object entity) {
    RuleParam instance = getInstance();
    instance.params.put(ruleEntityType, entity);
    return instance;
  }

  public RuleParam addEntityInstance(RuleEntityType entityType, Object entityInstance) {
    this.params.put(entityType, entityInstance);
    return this;
  }

  /**
   * 根据路径信息 从各参数中获取对应值
   *
   * @param pathKey 路径 如: {@link RuleEntityType#COLUMN}.description
   */
  public Object getPathValue(String pathKey) {
    Checker.checkNotEmpty(pathKey, SystemErrorCode.PARAMS_CHECK_ERROR_1);
    String entityStr = pathKey.split(PATH_SEPARATOR)[0];
    // valueOf throws IllegalArgumentException for an unknown prefix, and a known type with no
    // stored entity fails the check below with RULE_ENTITY_PARSE_ERROR.
    Object entityObj = params.get(RuleEntityType.valueOf(entityStr));
    Checker.checkNotNull(entityObj, MiningErrorCode.RULE_ENTITY_PARSE_ERROR, pathKey);

    // 用fastjson的JSONPath来做内容获取
    String jsonPathKey = "$." + pathKey.substring(pathKey.indexOf(".") + 1);
    // For example, "COLUMN.description" becomes "$.description", read from the column entity's
    // JSON.
    return JSONPath.extract(JSON.toJSONString(entityObj), jsonPathKey);
  }
}
