/*
 * Builds an expression's text step by step, keeping a business form and a current form side by
 * side, with nested results stored as remarks.
 */
package com.rallavex.bigmeta.biz.caliber.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class SemanticExpressionResult {

    private String bizExpression;

    private String bizPrefix;

    private String curExpression;

    private List<SemanticExpressionResult> remarks = new ArrayList<>();


    /**
     * A null field starts as empty text, so the first append stores exactly the argument instead
     * of "null" followed by it.
     */
    public void appendBizExpression(String str) {
        if (Objects.isNull(bizExpression)) {
            bizExpression = "";
        }
        bizExpression += str;
    }

    public void appendCurExpression(String str) {
        if (Objects.isNull(curExpression)) {
            curExpression = "";
        }
        curExpression += str;
    }

    public void addRemarks(List<SemanticExpressionResult> list) {
        remarks.addAll(list);
    }

    public void addRemark(SemanticExpressionResult s) {
        remarks.add(s);
    }
}
