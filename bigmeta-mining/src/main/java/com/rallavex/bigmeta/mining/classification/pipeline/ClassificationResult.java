/*
 * Carries one column's classification outcome: column, tenant and data version, plus one item per
 * hit classification; an empty item list means nothing hit.
 */
package com.rallavex.bigmeta.mining.classification.pipeline;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ClassificationResult {
    /**
     * 列Guid
     */
    private String columnGuid;
    /**
     * 租户Id
     */
    private Long tenantId;
    /**
     * 参与本次识别的列数据版本
     */
    private Long version;

    /**
     * 识别结果：科目+分级
     */
    private List<ClassificationResultItem> resultItemList = new ArrayList<>();

    /**
     * 加入识别结果
     *
     * @param item
     */
    public void addResultItem(ClassificationResultItem item) {
        resultItemList.add(item);
    }
}
