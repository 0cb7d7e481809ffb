/*
 * Scores one classification code's detection against expected tags, keeping the outcomes of a
 * pre-rule stage and an algorithm stage alongside the scores. Callers store each stage's outcome
 * with addPreRuleResult and addAlgorithmResult, then call calculateAndSetMetrics. That method
 * builds a value-to-prediction map from the algorithm results and checks each non-blank column
 * value against its expected tag. It counts tp, tn, fp and fn, derives accuracy, precision and
 * recall, and keeps misclassified values in fpList and fnList.
 */
package com.rallavex.bigmeta.mining.classification.pipeline.record;

import com.rallavex.bigmeta.mining.classification.algorithm.AlgorithmType;
import com.rallavex.bigmeta.mining.classification.data.ColumnData;
import com.rallavex.bigmeta.mining.classification.data.ValueWrapper;
import com.rallavex.bigmeta.mining.classification.loader.Classification;
import com.rallavex.bigmeta.mining.classification.pipeline.ClassificationTagLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
@RequiredArgsConstructor
public class ClassificationRecord {
  @NonNull private String code;
  @NonNull private Long classificationVersion;

  private Long preRuleCost;
  private boolean isPreRuleMatched;
  private Integer preRuleMatchedCount;
  private Integer preRuleTotalCount;
  private boolean isAlgorithmMatched;
  private AlgorithmType algorithmType;
  private Integer algorithmMatchedCount;
  private Integer algorithmTotalCount;
  private Long algorithmCost;
  private double accuracyRate; // 算法准确率
  private double recallRate; // 算法召回率

  // 算法列数据非空数
  private int algorithmDataNonNullCount = 0;

  // 准确率
  double accuracy;
  // 精准率
  double precision;
  // 召回率
  double recall;
  // 统计数据中的错误数据
  private List<ValueWrapper> fpList = new ArrayList<>();
  /**
   * These lists are never cleared, so each call to calculateAndSetMetrics appends to what earlier
   * calls collected.
   */
  private List<ValueWrapper> fnList = new ArrayList<>();

  /**
   * Each call overwrites all four pre-rule fields.
   */
  public void addPreRuleResult(
      boolean isPreRuleMatched, Integer preRuleMatchedCount, Integer preRuleTotalCount, Long cost) {
    this.isPreRuleMatched = isPreRuleMatched;
    this.preRuleMatchedCount = preRuleMatchedCount;
    this.preRuleTotalCount = preRuleTotalCount;
    this.preRuleCost = cost;
  }

  /**
   * algorithmCost is not set here, only through its generated setter.
   */
  public void addAlgorithmResult(
      boolean isAlgorithmMatched,
      AlgorithmType algorithmType,
      Integer algorithmMatchedCount,
      Integer algorithmTotalCount) {
    this.isAlgorithmMatched = isAlgorithmMatched;
    this.algorithmType = algorithmType;
    this.algorithmMatchedCount = algorithmMatchedCount;
    this.algorithmTotalCount = algorithmTotalCount;
  }

  public void calculateAndSetMetrics(
      ColumnData columnData, Classification classification, List<Map<String, Object>> resultList) {
    // On these early returns accuracy, precision and recall keep their previous values, 0.0 if
    // never computed.
    if (columnData == null || CollectionUtils.isEmpty(resultList)) {
      return;
    }
    List<ValueWrapper> valueWrapperList = columnData.getValueWrapperList();
    if (CollectionUtils.isEmpty(valueWrapperList)) {
      return;
    }
    Map<String, Boolean> resultMap = convertToValueResultMap(resultList);

    int tp = 0, tn = 0, fp = 0, fn = 0;
    for (ValueWrapper valueWrapper : valueWrapperList) {
      // Blank values are skipped entirely and count toward no denominator.
      if (valueWrapper == null || StringUtils.isBlank(valueWrapper.getValue())) {
        continue;
      }

      // A null prediction, from a value absent in the map or a null RESULT, counts as a miss: fn
      // when the tag matches and fp when it does not.
      Boolean predict = resultMap.get(valueWrapper.getValue());
      String tag = getTag(columnData, valueWrapper);

      // Objects.equals means a null tag never matches a non-null classification code, so such
      // values land on the negative side.
      if (Objects.equals(tag, classification.getCode())) {
        if (predict != null && predict) {
          tp++;
        } else {
          fn++;
          fnList.add(valueWrapper);
        }
      } else {
        if (predict != null && !predict) {
          tn++;
        } else {
          fp++;
          fpList.add(valueWrapper);
        }
      }
    }

    // Example: tp=3, tn=1, fp=1, fn=1 gives accuracy 4/6 ≈ 0.667, precision 3/4 = 0.75, recall 3/4
    // = 0.75. With zero in a denominator, double division gives NaN.
    this.accuracy = ((double) (tp + tn)) / (tp + fn + fp + tn);
    this.precision = ((double) tp) / (tp + fp);
    this.recall = ((double) tp) / (tp + fn);
  }

  private String getTag(ColumnData columnData, ValueWrapper valueWrapper) {
    // A non-blank per-value tag takes precedence, and otherwise the column's tag is looked up by
    // its guid.
    return StringUtils.isNotBlank(valueWrapper.getTag())
        ? valueWrapper.getTag()
        : ClassificationTagLoader.getTags().get(columnData.getColumnGuid());
  }

  /**
   * 将算法结果数组转换为 {值: 结果} 的格式
   *
   * @param resultList 算法结果数组，形式如下：
   *     <pre>
   *   new ArrayList<>(Arrays.asList(
   *       new HashMap<String, Object>() {{ put("params", new HashMap<String, Object>() {{put("value", "a");}});put("RESULT", null);}},
   *       new HashMap<String, Object>() {{ put("params", new HashMap<String, Object>() {{put("value", "b");}});put("RESULT", true);}},
   *       new HashMap<String, Object>() {{ put("params", new HashMap<String, Object>() {{put("value", "c");}});put("RESULT", false);}},
   *       new HashMap<String, Object>() {{ put("params", null);put("RESULT", false);}}
   *   ));
   *     </pre>
   *
   * @return 转换后的 Map，形式如下：
   *     <pre>
   *   new HashMap<String, Object>() {{
   *       put("a", null);
   *       put("b", true);
   *       put("c", false);
   *   }};
   *     </pre>
   */
  Map<String, Boolean> convertToValueResultMap(List<Map<String, Object>> resultList) {
    Map<String, Boolean> valueResultMap = new HashMap<>();
    resultList.forEach(
        result -> {
          // A non-Map "params" entry throws ClassCastException, and entries without params or
          // value are dropped.
          Map<String, Object> paramsMap = (Map<String, Object>) result.get("params");
          if (paramsMap == null) {
            return;
          }
          Object valueObj = paramsMap.get("value");
          if (valueObj == null) {
            return;
          }
          String value = (String) valueObj;
          // When the same value appears more than once, the last entry's result wins.
          Boolean resultValue = result.get("RESULT") == null ? null : (Boolean) result.get("RESULT");
          valueResultMap.put(value, resultValue);
        });
    return valueResultMap;
  }
}
