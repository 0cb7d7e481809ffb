/*
 * Holds one value of a column together with the column metadata inherited from ColumnMeta.
 */
package com.rallavex.bigmeta.mining.classification.data;

public class ColumnCell extends ColumnMeta {

    private ValueWrapper valueWrapper;

    public ValueWrapper getValueWrapper() {
        return this.valueWrapper;
    }

    public void setValueWrapper(ValueWrapper valueWrapper) {
        this.valueWrapper = valueWrapper;
    }
}
