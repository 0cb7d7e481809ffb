/*
 * Holds the result of comparing two versions. It has three keyed maps: entries added, entries
 * deleted, and entries whose value changed, each change given as a source and target pair. isEmpty
 * tells callers whether the comparison found any difference at all.
 */
package com.rallavex.bigmeta.metalake.model;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MetaVersionDiffModel implements Serializable {

    private static final long serialVersionUID = 6294130234031125936L;
    private Map<String, Object> delete;
    private Map<String, Object> add;
    private Map<String, Differ> differ;

    /**
     * The parameter order is add, delete, differ, which is not the order the fields are declared
     * in, so callers must pass the added entries first.
     */
    public MetaVersionDiffModel(Map<String, Object> add, Map<String, Object> delete, Map<String, Differ> differ) {
        this.add = add;
        this.delete = delete;
        this.differ = differ;
    }

    /**
     * A null map counts as empty. An instance built with the no-argument constructor reports empty
     * until a map with entries is set.
     */
    public boolean isEmpty() {
        return (null == add || add.isEmpty()) &&
                (null == delete || delete.isEmpty()) &&
                (null == differ || differ.isEmpty());
    }

    /**
     * Holds the source-side and target-side values for one key whose value differs between the two
     * compared versions.
     */
    @Data
    public static class Differ {
        Object sourceValue;
        Object targetValue;

        public Object getSourceValue() {
            return sourceValue;
        }

        public Object getTargetValue() {
            return targetValue;
        }

        public void setSourceValue(Object sourceValue) {
            this.sourceValue = sourceValue;
        }

        public void setTargetValue(Object targetValue) {
            this.targetValue = targetValue;
        }
    }

    public Map<String, Object> getDelete() {
        return delete;
    }

    public Map<String, Object> getAdd() {
        return add;
    }

    public Map<String, Differ> getDiffer() {
        return differ;
    }

    public void setDelete(Map<String, Object> delete) {
        this.delete = delete;
    }

    public void setAdd(Map<String, Object> add) {
        this.add = add;
    }

    public void setDiffer(Map<String, Differ> differ) {
        this.differ = differ;
    }
}
