/*
 * Accumulates guids into three separate lists: ones to insert, ones to update, and ones left for
 * manual handling. Each add method appends to one list, and the getters return those same lists.
 */
package com.rallavex.bigmeta.mining.propagation.entity;

import lombok.ToString;

import java.util.ArrayList;
import java.util.List;

@ToString
public class HandleResult {
    private List<String> insertGuidList;
    private List<String> updateGuidList;
    private List<String> manualHandleList;

    {
        insertGuidList = new ArrayList<>();
        updateGuidList = new ArrayList<>();
        manualHandleList = new ArrayList<>();
    }

    public void addInsertGuid(String guid) {
        insertGuidList.add(guid);
    }

    public void addUpdateGuid(String guid) {
        updateGuidList.add(guid);
    }

    public void addManualHandleGuid(String guid) {
        manualHandleList.add(guid);
    }

    public List<String> getInsertGuidList() {
        return insertGuidList;
    }

    public List<String> getUpdateGuidList() {
        return updateGuidList;
    }

    public List<String> getManualHandleList() {
        return manualHandleList;
    }
}
