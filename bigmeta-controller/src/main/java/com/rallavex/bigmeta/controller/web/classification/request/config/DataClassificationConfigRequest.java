/*
 * Request body for one classification config, made of an id and code, a pre-recognition rule set,
 * a recognition condition, a spread setting and a pair of use-scope strings. Each getter and
 * setter moves its field in or out unchanged, with no checks. Lombok adds equals, hashCode and
 * toString over all seven fields. As a result, two requests are equal only when every nested
 * condition and rule list is equal as well.
 */
package com.rallavex.bigmeta.controller.web.classification.request.config;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;

@EqualsAndHashCode
@ToString
public class DataClassificationConfigRequest implements Serializable {
    private Long id;
    private String code;
    private RuleSetCondition preRecognitionCondition;
    private RecognitionCondition recognitionCondition;
    private SpreadRegularRequest spreadRegular;
    /**
     * useScopeType and useScope are free strings, and nothing in this class checks that they are
     * set or agree with each other.
     */
    private String useScopeType;
    private String useScope;

    public Long getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public RuleSetCondition getPreRecognitionCondition() {
        return this.preRecognitionCondition;
    }

    public RecognitionCondition getRecognitionCondition() {
        return this.recognitionCondition;
    }

    public SpreadRegularRequest getSpreadRegular() {
        return this.spreadRegular;
    }

    public String getUseScopeType() {
        return this.useScopeType;
    }

    public String getUseScope() {
        return this.useScope;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPreRecognitionCondition(RuleSetCondition preRecognitionCondition) {
        this.preRecognitionCondition = preRecognitionCondition;
    }

    public void setRecognitionCondition(RecognitionCondition recognitionCondition) {
        this.recognitionCondition = recognitionCondition;
    }

    public void setSpreadRegular(SpreadRegularRequest spreadRegular) {
        this.spreadRegular = spreadRegular;
    }

    public void setUseScopeType(String useScopeType) {
        this.useScopeType = useScopeType;
    }

    public void setUseScope(String useScope) {
        this.useScope = useScope;
    }

}
