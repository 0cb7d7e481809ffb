/*
 * Carries what a client submits to save a data classification: identity and tenancy values,
 * pre-rule sampling and matching settings, the classification logic type and rule set, the
 * algorithm and its matched condition, and propagation rules. It is a mutable bean with a
 * no-argument constructor, populated through its setters and read getter by getter by
 * DataClassificationWebConvertorImpl when it builds a model. Equality, hashing and the string form
 * all cover the same thirteen fields. The primitive percentage is compared and hashed first, and
 * the object fields follow in a fixed order.
 */
package com.rallavex.bigmeta.controller.web.classification.request;

import com.rallavex.bigmeta.mining.classification.dataclassification.matched.MatchedCondition;
import com.rallavex.bigmeta.mining.classification.loader.LogicType;
import com.rallavex.bigmeta.mining.classification.rule.RuleSet;

import java.io.Serializable;

@Deprecated
public class DataClassificationSaveRequest implements Serializable {

    private Long id;
    private String code;
    /**
     * Compared, hashed and printed like every other field, but DataClassificationWebConvertorImpl
     * does not copy it into the model.
     */
    private Long tierId;
    private Long tenantId;
    private Long version;
    /**
     * Primitive, so an unset value reads as 0.0 rather than null, and equality and hashing work on
     * its bit pattern instead of a null check.
     */
    private double preRuleFetchDataPercent;
    private MatchedCondition preRuleMatchedCondition;
    private RuleSet preRuleSet;
    private LogicType classificationLogicType;
    private RuleSet classificationRuleSet;
    /**
     * Unlike the rule sets, which the converter passes straight through, the algorithm and
     * propagation rules use request-side types that are converted before they reach the model.
     */
    private AlgorithmRequest algorithm;
    private MatchedCondition algorithmMatchedCondition;
    private PropagationRuleSetRequest propagationRuleSet;

    /**
     * Leaves every object field null and the percentage at 0.0, so fields a caller never sets keep
     * those values through conversion.
     */
    public DataClassificationSaveRequest() {
        super();
    }

    public Long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public Long getTierId() {
        return tierId;
    }

    public Long getTenantId() {
        return tenantId;
    }

    public Long getVersion() {
        return version;
    }

    public double getPreRuleFetchDataPercent() {
        return preRuleFetchDataPercent;
    }

    public MatchedCondition getPreRuleMatchedCondition() {
        return preRuleMatchedCondition;
    }

    public RuleSet getPreRuleSet() {
        return preRuleSet;
    }

    public LogicType getClassificationLogicType() {
        return classificationLogicType;
    }

    public RuleSet getClassificationRuleSet() {
        return classificationRuleSet;
    }

    public AlgorithmRequest getAlgorithm() {
        return algorithm;
    }

    public MatchedCondition getAlgorithmMatchedCondition() {
        return algorithmMatchedCondition;
    }

    public PropagationRuleSetRequest getPropagationRuleSet() {
        return propagationRuleSet;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTierId(Long tierId) {
        this.tierId = tierId;
    }

    public void setTenantId(Long tenantId) {
        this.tenantId = tenantId;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public void setPreRuleFetchDataPercent(double preRuleFetchDataPercent) {
        this.preRuleFetchDataPercent = preRuleFetchDataPercent;
    }

    public void setPreRuleMatchedCondition(MatchedCondition preRuleMatchedCondition) {
        this.preRuleMatchedCondition = preRuleMatchedCondition;
    }

    public void setPreRuleSet(RuleSet preRuleSet) {
        this.preRuleSet = preRuleSet;
    }

    public void setClassificationLogicType(LogicType classificationLogicType) {
        this.classificationLogicType = classificationLogicType;
    }

    public void setClassificationRuleSet(RuleSet classificationRuleSet) {
        this.classificationRuleSet = classificationRuleSet;
    }

    public void setAlgorithm(AlgorithmRequest algorithm) {
        this.algorithm = algorithm;
    }

    public void setAlgorithmMatchedCondition(MatchedCondition algorithmMatchedCondition) {
        this.algorithmMatchedCondition = algorithmMatchedCondition;
    }

    public void setPropagationRuleSet(PropagationRuleSetRequest propagationRuleSet) {
        this.propagationRuleSet = propagationRuleSet;
    }

    /**
     * Two requests are equal only when all thirteen fields match. A null argument, or one of
     * another type, fails the instanceof test and yields false.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof DataClassificationSaveRequest)) return false;
        final DataClassificationSaveRequest other = (DataClassificationSaveRequest) o;
        // Asking the other object whether it accepts this one keeps equals symmetric when a
        // subclass overrides canEqual to reject plain instances of this class.
        if (!other.canEqual((Object) this)) return false;
        // Double.compare is used instead of == so that two NaN percentages count as equal and 0.0
        // differs from -0.0, which matches the bit-based hashing below.
        if (Double.compare(this.getPreRuleFetchDataPercent(), other.getPreRuleFetchDataPercent()) != 0) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Repeated for each remaining field: a null on one side only is a mismatch. Otherwise the
        // field's own equals decides, so nested rule sets, conditions and requests are compared by
        // their own equality rules.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tierId = this.getTierId();
        final Object other$tierId = other.getTierId();
        if (this$tierId == null ? other$tierId != null : !this$tierId.equals(other$tierId)) return false;
        final Object this$tenantId = this.getTenantId();
        final Object other$tenantId = other.getTenantId();
        if (this$tenantId == null ? other$tenantId != null : !this$tenantId.equals(other$tenantId)) return false;
        final Object this$version = this.getVersion();
        final Object other$version = other.getVersion();
        if (this$version == null ? other$version != null : !this$version.equals(other$version)) return false;
        final Object this$code = this.getCode();
        final Object other$code = other.getCode();
        if (this$code == null ? other$code != null : !this$code.equals(other$code)) return false;
        final Object this$preRuleMatchedCondition = this.getPreRuleMatchedCondition();
        final Object other$preRuleMatchedCondition = other.getPreRuleMatchedCondition();
        if (this$preRuleMatchedCondition == null ? other$preRuleMatchedCondition != null : !this$preRuleMatchedCondition.equals(other$preRuleMatchedCondition))
            return false;
        final Object this$preRuleSet = this.getPreRuleSet();
        final Object other$preRuleSet = other.getPreRuleSet();
        if (this$preRuleSet == null ? other$preRuleSet != null : !this$preRuleSet.equals(other$preRuleSet))
            return false;
        final Object this$classificationLogicType = this.getClassificationLogicType();
        final Object other$classificationLogicType = other.getClassificationLogicType();
        if (this$classificationLogicType == null ? other$classificationLogicType != null : !this$classificationLogicType.equals(other$classificationLogicType))
            return false;
        final Object this$classificationRuleSet = this.getClassificationRuleSet();
        final Object other$classificationRuleSet = other.getClassificationRuleSet();
        if (this$classificationRuleSet == null ? other$classificationRuleSet != null : !this$classificationRuleSet.equals(other$classificationRuleSet))
            return false;
        final Object this$algorithm = this.getAlgorithm();
        final Object other$algorithm = other.getAlgorithm();
        if (this$algorithm == null ? other$algorithm != null : !this$algorithm.equals(other$algorithm))
            return false;
        final Object this$algorithmMatchedCondition = this.getAlgorithmMatchedCondition();
        final Object other$algorithmMatchedCondition = other.getAlgorithmMatchedCondition();
        if (this$algorithmMatchedCondition == null ? other$algorithmMatchedCondition != null : !this$algorithmMatchedCondition.equals(other$algorithmMatchedCondition))
            return false;
        final Object this$propagationRuleSet = this.getPropagationRuleSet();
        final Object other$propagationRuleSet = other.getPropagationRuleSet();
        if (this$propagationRuleSet == null ? other$propagationRuleSet != null : !this$propagationRuleSet.equals(other$propagationRuleSet))
            return false;
        return true;
    }

    /**
     * Any instance of this class or a subclass qualifies here; a subclass can override this to
     * narrow the objects it will be equal to.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof DataClassificationSaveRequest;
    }

    /**
     * Hashes the same thirteen fields that equals compares, so equal requests hash alike. Starting
     * from 1, each step multiplies by 59 and adds the field's hash, or 43 for a null, and int
     * overflow wraps silently.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $preRuleFetchDataPercent = Double.doubleToLongBits(this.getPreRuleFetchDataPercent());
        // Folds the 64-bit pattern into an int by XORing the high word into the low word. For 0.0
        // this contributes 0, giving 1 * 59 + 0 = 59. For -0.0, with bits 0x8000000000000000, it
        // contributes Integer.MIN_VALUE instead.
        result = result * PRIME + (int) ($preRuleFetchDataPercent >>> 32 ^ $preRuleFetchDataPercent);
        final Object $id = this.getId();
        // Continuing the 0.0 example, a null id makes the value 59 * 59 + 43 = 3524, and a null
        // tierId then gives 3524 * 59 + 43 = 207959. Reordering these steps changes every hash
        // value but not which requests collide by equality.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tierId = this.getTierId();
        result = result * PRIME + ($tierId == null ? 43 : $tierId.hashCode());
        final Object $tenantId = this.getTenantId();
        result = result * PRIME + ($tenantId == null ? 43 : $tenantId.hashCode());
        final Object $version = this.getVersion();
        result = result * PRIME + ($version == null ? 43 : $version.hashCode());
        final Object $code = this.getCode();
        result = result * PRIME + ($code == null ? 43 : $code.hashCode());
        final Object $preRuleMatchedCondition = this.getPreRuleMatchedCondition();
        result = result * PRIME + ($preRuleMatchedCondition == null ? 43 : $preRuleMatchedCondition.hashCode());
        final Object $preRuleSet = this.getPreRuleSet();
        result = result * PRIME + ($preRuleSet == null ? 43 : $preRuleSet.hashCode());
        final Object $classificationLogicType = this.getClassificationLogicType();
        result = result * PRIME + ($classificationLogicType == null ? 43 : $classificationLogicType.hashCode());
        final Object $classificationRuleSet = this.getClassificationRuleSet();
        result = result * PRIME + ($classificationRuleSet == null ? 43 : $classificationRuleSet.hashCode());
        final Object $algorithm = this.getAlgorithm();
        result = result * PRIME + ($algorithm == null ? 43 : $algorithm.hashCode());
        final Object $algorithmMatchedCondition = this.getAlgorithmMatchedCondition();
        result = result * PRIME + ($algorithmMatchedCondition == null ? 43 : $algorithmMatchedCondition.hashCode());
        final Object $propagationRuleSet = this.getPropagationRuleSet();
        result = result * PRIME + ($propagationRuleSet == null ? 43 : $propagationRuleSet.hashCode());
        return result;
    }

    /**
     * Lists every field in declaration order, using each nested object's own toString and printing
     * null for unset object fields; the percentage appears in Double's string form, such as 0.0.
     */
    public String toString() {
        return "DataClassificationSaveRequest(id=" + this.getId() + ", code=" + this.getCode() + ", tierId=" + this.getTierId() + ", tenantId=" + this.getTenantId() + ", version=" + this.getVersion() + ", preRuleFetchDataPercent=" + this.getPreRuleFetchDataPercent() + ", preRuleMatchedCondition=" + this.getPreRuleMatchedCondition() + ", preRuleSet=" + this.getPreRuleSet() + ", classificationLogicType=" + this.getClassificationLogicType() + ", classificationRuleSet=" + this.getClassificationRuleSet() + ", algorithm=" + this.getAlgorithm() + ", algorithmMatchedCondition=" + this.getAlgorithmMatchedCondition() + ", propagationRuleSet=" + this.getPropagationRuleSet() + ")";
    }
}
