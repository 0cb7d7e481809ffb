/*
 * Evaluates one classification condition: execute reads a property from an entity held in a
 * RuleParam, optionally reduces it with LENGTH or SUBSTRING, turns it into a string and compares
 * it with the right values under the chosen operator. The static factories validate right values
 * and function parameters before building, and execute validates the right values again before
 * comparing. A missing left value makes the rule false rather than failing. Substring range and
 * type-conversion errors also yield false. Other BigMetaExceptions propagate, and any other
 * exception is wrapped as RULE_EXECUTE_ERROR.
 */
package com.rallavex.bigmeta.mining.classification.rule;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.CommonErrorCode;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.common.util.TypeUtils;
import com.rallavex.bigmeta.mining.classification.dataclassification.utils.DataClassificationConstant;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

// 单条规则：左侧属性（可经函数处理）与右值按运算符比较
@Slf4j
@Data
public class Rule {

  /**
   * 左侧实体类型，决定从规则参数中取哪个实体
   */
  private RuleEntityType leftEntity;
  /**
   * 如column.description
   */
  private String leftProperty;
  /**
   * 左侧预处理函数
   */
  private RuleFunction leftFunction;
  /**
   * 左侧预处理函数参数，如substring(0,6) 中的 0,6两个参数
   */
  private List<String> leftFunctionParams;
  /**
   * 运算符，如 equals、contains 等
   */
  private OperatorType operatorType;
  /**
   * 右值列表
   */
  private List<String> rightValues;

  /**
   * Returned by obj2String for null and by SUBSTRING when the start index lies at or beyond the
   * value length.
   */
  private static final String NULL_STRING = "";

  /**
   * Only this left property gets case-insensitive matching in execute.
   */
  private static final String TYPE = "type";

  /**
   * Private so rules are built through the validating factories, though the Lombok setters can
   * still change fields afterwards.
   */
  private Rule() {

  }

  /**
   * 构建不含左侧函数的rule
   *
   * @param leftEntity   左侧实体类
   * @param leftProperty 左侧属性，如column.description
   * @param operatorType 运算符
   * @param rightValues  右侧值
   */
  public static Rule ofNoFunction(RuleEntityType leftEntity, String leftProperty,
      OperatorType operatorType,
      List<String> rightValues) {

    // Entity, property and operator are null-checked here; ofFunction does not check entity or
    // property itself.
    Checker.check(leftEntity != null && leftProperty != null && operatorType != null,
        MiningErrorCode.CLASSIFICATION_RULE_CONFIG_INVALID);
    // Null function and null params pass checkFunctionParams, which returns early for a null
    // function.
    return Rule.ofFunction(leftEntity, leftProperty, null, null, operatorType, rightValues);
  }


  public static Rule ofFunction(RuleEntityType leftEntity, String leftProperty,
      RuleFunction leftFunction,
      List<String> leftFunctionParams, OperatorType operatorType, List<String> rightValues) {
    // Validation runs before any field is set, so an invalid configuration never produces a Rule
    // instance.
    checkRightValues(operatorType, rightValues);
    checkFunctionParams(leftFunction, leftFunctionParams);
    Rule rule = new Rule();
    rule.setLeftEntity(leftEntity);
    rule.setLeftProperty(leftProperty);
    rule.setOperatorType(operatorType);
    rule.setRightValues(rightValues);
    rule.setLeftFunction(leftFunction);
    rule.setLeftFunctionParams(leftFunctionParams);
    return rule;

  }


  /**
   * 以column为例
   *
   * @param param 各个实体类的实例map集合，多套参数，需要从这些多个param中分别提取值 这些值的具体获取方式不在意，所以此处用一个object接住
   */
  public boolean execute(RuleParam param) {
    // The catch below handles failures from path lookup, the left function and the comparison
    // alike.
    try {
      // Without a function a missing property comes back null; with a function it has already
      // become an empty string, so LENGTH yields "0" and SUBSTRING yields an empty string.
      Object left = getLeft(param, leftEntity, leftProperty, leftFunction, leftFunctionParams);
      if (null == left) {
        return false;
      }
      // Checked again at execution time because the setters can replace rightValues or
      // operatorType after construction.
      checkRightValues(operatorType, rightValues);
      String leftValue = obj2String(left);

      // 只有type左值时，左右值强制转成大写，大小写都可以生效
      if (TYPE.equals(leftProperty)) {
        // The upper-cased copy is written back to the rightValues field, so the rule keeps the
        // upper-case values after its first call. For example, left "varchar" and right "VarChar"
        // both become "VARCHAR", and EQUALS matches.
        leftValue = leftValue.toUpperCase();
        List<String> upRightValue = new ArrayList<>();
        for (String rightValue : rightValues) {
          upRightValue.add(rightValue.toUpperCase());
        }
        rightValues = upRightValue;
      }

      // EQUALS and CONTAINS read only the first right value, which checkRightValues limits to
      // exactly one; ISNUMERIC ignores the right values.
      switch (operatorType) {
        case EQUALS:
          return equals(leftValue, rightValues.get(0));
        case CONTAINS:
          return contains(leftValue, rightValues.get(0));
        case IN:
          return in(leftValue, rightValues);
        case ISNUMERIC:
          return isNumeric(leftValue);
        case CONTAINS_ANY:
          return containsAny(leftValue, rightValues);
        case CONTAINS_ALL:
          return containsAll(leftValue, rightValues);
        case BETWEEN:
          return between(leftValue, rightValues);
        default:
          throw new BigMetaException(MiningErrorCode.NOT_SUPPORT_THE_RULE_OPERATOR_1,
              operatorType.name());
      }
    } catch (Exception e) {
      // Errors carrying either of these two codes count as a non-match instead of aborting the
      // enclosing rule set.
      if (e instanceof BigMetaException) {
        if (((BigMetaException) e).getErrorCode() == MiningErrorCode.SUBSTRING_INDEX_OUT_OF_RANGE_2
            || ((BigMetaException) e).getErrorCode() == CommonErrorCode.TYPE_CONVERT_ERROR) {
          return false;
        }
        throw e;
      }
      // Exceptions that are not BigMetaException are wrapped with RULE_EXECUTE_ERROR, keeping the
      // cause.
      throw new BigMetaException(MiningErrorCode.RULE_EXECUTE_ERROR, e);
    }
  }

  /**
   * Enforces right-value counts per operator: exactly one for EQUALS and CONTAINS, at least one
   * for CONTAINS_ANY, CONTAINS_ALL and IN, exactly two numeric strings for BETWEEN, and none
   * required for ISNUMERIC.
   */
  private static void checkRightValues(OperatorType operatorType, List<String> rightValues) {
    switch (operatorType) {
      case EQUALS:
      case CONTAINS:
        Checker.check(CollectionUtils.isNotEmpty(rightValues) && rightValues.size() == 1,
            MiningErrorCode.OPERATOR_MUST_HAS_SINGLE_RIGHT_VALUE_2,
            operatorType, rightValues);
        break;
      case CONTAINS_ANY:
      case CONTAINS_ALL:
        Checker.check(CollectionUtils.isNotEmpty(rightValues),
            MiningErrorCode.OPERATOR_MUST_HAS_TWO_RIGHT_VALUE_2,
            operatorType,
            rightValues);
        break;
      case BETWEEN:
        Checker.check(CollectionUtils.isNotEmpty(rightValues) && rightValues.size() == 2,
            MiningErrorCode.BETWEEN_RIGHT_VALUE_MUST_TWO_NUMBER_1,
            rightValues);
        // Each bound must pass TypeUtils.isNumeric so that between can convert both. For example,
        // ["10","20"] passes and ["10","x"] fails.
        for (String rightValue : rightValues) {
          if (!TypeUtils.isNumeric(rightValue)) {
            throw new BigMetaException(MiningErrorCode.BETWEEN_RIGHT_VALUE_MUST_TWO_NUMBER_1,
                rightValues);
          }
        }
        break;
      case IN:
        Checker.check(CollectionUtils.isNotEmpty(rightValues) && rightValues.size() >= 1,
            MiningErrorCode.OPERATOR_MUST_HAS_MORE_THAN_ONE_RIGHT_VALUE_2,
            operatorType,
            rightValues);
        break;
      case ISNUMERIC:
        break;
      default:
        throw new BigMetaException(MiningErrorCode.NOT_SUPPORT_THE_RULE_OPERATOR_1,
            operatorType);
    }
  }

  /**
   * A null function means no preprocessing, LENGTH must have no params, and SUBSTRING is checked
   * further. NONE reaches the default branch and throws UnsupportedOperationException, so a rule
   * without preprocessing has to pass null instead.
   */
  private static void checkFunctionParams(RuleFunction ruleFunction,
      List<String> ruleFunctionParams) {
    if (ruleFunction == null) {
      return;
    }
    switch (ruleFunction) {
      case LENGTH:
        Checker.check(CollectionUtils.isEmpty(ruleFunctionParams),
            MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1,
            "length function can not have params,params is:"
                + ruleFunctionParams);
        break;
      case SUBSTRING:
        checkSubStringFunction(ruleFunctionParams);
        break;
      default:
        throw new UnsupportedOperationException();
    }
  }

  private static void checkSubStringFunction(List<String> ruleFunctionParams) {
    // Only the first two entries are read below, as start and end.
    Checker.check(CollectionUtils.isNotEmpty(ruleFunctionParams) && ruleFunctionParams.size() == DataClassificationConstant.LEFT_FUNCTION_PARAMS_SIZE,
        MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1);

    // The catch also receives a failed start <= end check, so parse errors and inverted ranges
    // surface with the same code. For example, ["0","6"] passes, while ["6","0"] and ["a","6"]
    // fail.
    try {
      int start = Integer.parseInt(ruleFunctionParams.get(0));
      int end = Integer.parseInt(ruleFunctionParams.get(1));
      Checker.check(start <= end,
          MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1,
          "substring params invalid");
    } catch (Exception e) {
      LogUtils.error(log, e, "substring params error, params is:{}", ruleFunctionParams);
      throw new BigMetaException(MiningErrorCode.CLASSIFICATION_RULE_FUNCTION_PARAMS_INVALID_1, e,
          "substring params invalid");
    }
  }

  /**
   * Exact, case-sensitive match against the right values; matching is case-insensitive only for
   * the type property, through the upper-casing in execute.
   */
  private boolean in(String leftValue, List<String> rightValues) {
    return rightValues.contains(leftValue);
  }

  /**
   * Both bounds are inclusive: with right values ["10","20"], left "15" or "20" matches and "21"
   * does not.
   */
  private boolean between(String leftValue, List<String> rightValues) {
    Long v = TypeUtils.getLong(leftValue);
    Long start = TypeUtils.getLong(rightValues.get(0));
    Long end = TypeUtils.getLong(rightValues.get(1));
    return v >= start && v <= end;
  }

  private Object getLeft(RuleParam ruleParam, RuleEntityType leftEntity, String leftProperty,
      RuleFunction function,
      List<String> functionParams) {
    // 有左侧函数时，先取出属性值，再对其执行函数

    Checker.check(StringUtils.isNotBlank(leftProperty),
        SystemErrorCode.PARAMS_CHECK_ERROR_1, "rule left property can not be empty");
    // The enum name prefixes the property: COLUMN with description gives "COLUMN.description", the
    // form that getPathValue splits.
    String path = leftEntity + "." + leftProperty;
    Object leftValue = ruleParam.getPathValue(path);

    if (function == null) {
      return leftValue;
    }
    // Functions work on the string form, so a null property is treated as an empty string.
    return executeFunction(obj2String(leftValue), function, functionParams);
  }

  private String executeFunction(String leftValue, RuleFunction function,
      List<String> functionParams) {
    // Params are validated again here because a setter may have replaced them after construction.
    checkFunctionParams(function, functionParams);
    switch (function) {
      case LENGTH:
        return obj2String(leftValue.length());
      case SUBSTRING:
        // Substring clamps to the value length instead of throwing. With params 0,6, "abcdefgh"
        // gives "abcdef" and "abc" gives "abc"; with start 5, "abc" gives an empty string.
        int start = Integer.parseInt(functionParams.get(0));
        int end = Integer.parseInt(functionParams.get(1));
        if (leftValue.length() <= start) {
          return NULL_STRING;
        } else if (leftValue.length() <= end) {
          return leftValue.substring(start);
        }
        return leftValue.substring(start, end);
      default:
        throw new BigMetaException(MiningErrorCode.RULE_ENTITY_PARSE_ERROR, leftProperty);
    }
  }

  /**
   * Non-string values go through String.valueOf, so they compare by their text form; for example,
   * the number 12 becomes "12".
   */
  private String obj2String(Object obj) {
    if (null == obj) {
      return NULL_STRING;
    }
    if (obj instanceof String) {
      return (String) obj;
    }
    return String.valueOf(obj);

  }

  // 以下为operatorType可能的逻辑

  /**
   * equals
   *
   * @param left  maybe null
   * @param right maybe null
   */
  private boolean equals(Object left, Object right) {
    // Exact, case-sensitive comparison of the two string forms.
    return obj2String(left).equals(obj2String(right));
  }

  /**
   * contains
   *
   * @param left  maybe null
   * @param right maybe null
   */
  private boolean contains(Object left, Object right) {
    // Plain substring test; for example, "user_phone" contains "phone".
    return obj2String(left).contains(obj2String(right));
  }

  /**
   * isNumeric
   *
   * @param left maybe null
   */
  private boolean isNumeric(Object left) {
    String leftStr = obj2String(left);
    // commons-lang3 isNumeric accepts only digits: "123" gives true, while "-1", "1.5" and an
    // empty string give false.
    return StringUtils.isNumeric(leftStr);
  }

  /**
   * containsAny
   *
   * @param left   左值
   * @param params 不可能是null
   */
  private boolean containsAny(String left, List<String> params) {
    Checker.check(params != null && params.size() >= 1, SystemErrorCode.PARAMS_CHECK_ERROR_1);
    for (String param : params) {
      // Returns on the first right value found in left; for example, left "mobile_no" with
      // ["phone","mobile"] gives true.
      if (left.contains(param)) {
        return true;
      }
    }
    return false;
  }

  /**
   * containsAll
   *
   * @param left   左值
   * @param params 不可能是null
   */
  private boolean containsAll(String left, List<String> params) {
    Checker.check(params != null && params.size() >= 1, SystemErrorCode.PARAMS_CHECK_ERROR_1);
    for (String param : params) {
      // Returns false at the first right value missing from left. For example, "id_card_no" gives
      // true with ["card","no"] and false with ["card","name"].
      if (!left.contains(param)) {
        return false;
      }
    }
    return true;
  }


}
