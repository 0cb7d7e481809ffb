/*
 * Holds a column's metadata and its values, and reshapes them for classification. The outputs are
 * one JSON-style map per value, one ColumnCell per value, a single cell by index, or a copy
 * keeping a leading fraction of the values. Each output carries the same guid, name, type, desc
 * and version, taken from the inherited fields.
 */
package com.rallavex.bigmeta.mining.classification.data;

import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.Checker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.apache.commons.collections4.CollectionUtils;

@EqualsAndHashCode(callSuper = true)
@Data
public class ColumnData extends ColumnMeta {

    private List<ValueWrapper> valueWrapperList;

    public ColumnData() {
    }

    /**
     * A null list and an empty list both count as no data.
     */
    public boolean hasData() {
        return (valueWrapperList != null && valueWrapperList.size() > 0);
    }

    public int dataSize() {
        if (!hasData()) {
            return 0;
        } else {
            return valueWrapperList.size();
        }
    }

    public ValueWrapper getValueWrapperByIndex(int index) {
        // Only the upper bound is checked; on a column with no data, every index fails with
        // SYSTEM_ERROR.
        Checker.check(hasData() && index < valueWrapperList.size(), SystemErrorCode.SYSTEM_ERROR);
        return valueWrapperList.get(index);
    }

    public List<Map<String, Object>> convert2JsonArray() {
        List<Map<String, Object>> resultList = new ArrayList<>();
        if (valueWrapperList == null) {
            return resultList;
        }
        for (ValueWrapper valueWrapper : valueWrapperList) {
            // Null values are skipped, so the result can be shorter than the value list.
            if (null == valueWrapper) {
                continue;
            }
            Map<String, Object> map = new HashMap<>(8);
            map.put("valueWrapper", valueWrapper);
            map.put("value", valueWrapper.getValue());
            map.put("valueTag", valueWrapper.getTag());
            map.put("guid", columnGuid);
            map.put("name", name);
            map.put("type", type);
            map.put("desc", desc);
            map.put("version", version);
            resultList.add(map);
        }
        return resultList;
    }

    public List<ColumnCell> convert2Cells() {
        // For a null or empty value list this returns null, not an empty list, unlike
        // convert2JsonArray; null values are not skipped here either.
        if (CollectionUtils.isEmpty(valueWrapperList)) {
            return null;
        }
        List<ColumnCell> cellList = new ArrayList<>();
        for (ValueWrapper valueWrapper : valueWrapperList) {
            ColumnCell cell = new ColumnCell();
            cell.setValueWrapper(valueWrapper);
            cell.setColumnGuid(columnGuid);
            cell.setName(name);
            cell.setType(type);
            cell.setDesc(desc);
            cell.setVersion(version);
            cellList.add(cell);
        }
        return cellList;
    }

    public ColumnCell getCellByIndex(int index) {
        ValueWrapper valueWrapper = this.getValueWrapperByIndex(index);
        ColumnCell columnCell = new ColumnCell();
        columnCell.setColumnGuid(columnGuid);
        columnCell.setName(name);
        columnCell.setType(type);
        columnCell.setDesc(desc);
        columnCell.setVersion(version);
        columnCell.setValueWrapper(valueWrapper);
        return columnCell;
    }

    public ColumnData cloneByPercent(double percent) {
        // percent must lie in (0,1], so 0 and 1.5 are both rejected with
        // PRE_RULE_FETCH_DATA_PERCENT_INVALID.
        Checker.check(percent > 0 && percent <= 1, MiningErrorCode.PRE_RULE_FETCH_DATA_PERCENT_INVALID, percent);
        ColumnData columnData = ColumnData.of(columnGuid, version, name, type, desc);
        if (valueWrapperList == null || valueWrapperList.size() == 0) {
            return columnData;
        }
        // Rounding up means a non-empty column always keeps at least one value: 10 values at 0.25
        // give ceil(2.5) = 3, and 3 values at 0.1 give 1.
        int amount = (int) Math.ceil(valueWrapperList.size() * percent);
        // subList is a view over this column's list, not a copy, so both objects share the same
        // list and ValueWrapper instances.
        List<ValueWrapper> copyValues = valueWrapperList.subList(0, amount);
        columnData.setValueWrapperList(copyValues);
        return columnData;
    }

    /**
     * Builds a column with metadata only; its value list stays null, so hasData is false until
     * values are set.
     */
    public static ColumnData of(String guid, Long version, String name, String type, String desc) {
        ColumnData columnData = new ColumnData();
        columnData.setColumnGuid(guid);
        columnData.setName(name);
        columnData.setType(type);
        columnData.setDesc(desc);
        columnData.setVersion(version);
        return columnData;
    }
}
