/*
 * Links a column GUID and a version to its list of result items.
 */
package com.rallavex.bigmeta.dao.dataobj.classification.record;

import java.util.List;

import lombok.Data;

@Data
public class ClassificationResultDO {
    private String columnGuid;
    private Long version;
    private List<ClassificationResultItemDO> resultItemList;
}
