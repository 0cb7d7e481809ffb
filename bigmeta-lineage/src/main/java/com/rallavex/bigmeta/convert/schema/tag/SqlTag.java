/*
 * Records one SQL statement: its id, type, text, index and dialect, and its output table guid. It
 * also holds the sets of input table, process, operator and virtual column guids, an overwrite
 * flag and a partition list. Fields are filled through setters after construction. Equality and
 * hash use java.util.Objects over the base fields and every field except index and dialect.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;

import java.util.List;
import java.util.Objects;
import java.util.Set;

public class SqlTag extends BaseTag {

    private String id;
    private String sqlType;
    private String content;
    /**
     * Not part of equals or hashCode, so two statements that differ only in index are equal.
     */
    private Integer index;
    /**
     * Like index, the dialect is excluded from equals and hashCode.
     */
    private String dialect;

    private String outputTableGuid;
    /**
     * Set equality ignores order, so input guids {a, b} and {b, a} compare equal.
     */
    private Set<String> inputTableGuids;

    private Set<String> processGuids;
    private Set<String> operatorGuids;
    private Set<String> virtualColumnGuids;
    /**
     * Defaults to false, but setIsOverwrite accepts null, and equals treats null as different from
     * false.
     */
    private Boolean isOverwrite = false;
    /**
     * Unlike the guid sets, list equality is order-sensitive: [p1, p2] and [p2, p1] differ.
     */
    private List<String> partitions;

    public SqlTag(String guid, TagType tagType) {
        super(guid, tagType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        SqlTag sqlTag = (SqlTag) o;
        return Objects.equals(id, sqlTag.id) && Objects.equals(sqlType, sqlTag.sqlType) && Objects.equals(content, sqlTag.content) && Objects.equals(outputTableGuid, sqlTag.outputTableGuid) && Objects.equals(inputTableGuids, sqlTag.inputTableGuids) && Objects.equals(processGuids, sqlTag.processGuids) && Objects.equals(operatorGuids, sqlTag.operatorGuids) && Objects.equals(virtualColumnGuids, sqlTag.virtualColumnGuids) && Objects.equals(isOverwrite, sqlTag.isOverwrite) && Objects.equals(partitions, sqlTag.partitions);
    }

    @Override
    public int hashCode() {
        // Uses Objects.hash over the same fields equals compares. Changing one of the sets or the
        // partition list while the tag is a hash key changes its hash.
        return Objects.hash(super.hashCode(), id, sqlType, content, outputTableGuid, inputTableGuids, processGuids, operatorGuids, virtualColumnGuids, isOverwrite, partitions);
    }

    public String getId() {
        return id;
    }

    public String getSqlType() {
        return sqlType;
    }

    public String getContent() {
        return content;
    }

    public Integer getIndex() {
        return index;
    }

    public String getDialect() {
        return dialect;
    }

    public String getOutputTableGuid() {
        return outputTableGuid;
    }

    public Set<String> getInputTableGuids() {
        return inputTableGuids;
    }

    public Set<String> getProcessGuids() {
        return processGuids;
    }

    public Set<String> getOperatorGuids() {
        return operatorGuids;
    }

    public Set<String> getVirtualColumnGuids() {
        return virtualColumnGuids;
    }

    public Boolean getIsOverwrite() {
        return isOverwrite;
    }

    public List<String> getPartitions() {
        return partitions;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public void setOutputTableGuid(String outputTableGuid) {
        this.outputTableGuid = outputTableGuid;
    }

    public void setInputTableGuids(Set<String> inputTableGuids) {
        this.inputTableGuids = inputTableGuids;
    }

    public void setProcessGuids(Set<String> processGuids) {
        this.processGuids = processGuids;
    }

    public void setOperatorGuids(Set<String> operatorGuids) {
        this.operatorGuids = operatorGuids;
    }

    public void setVirtualColumnGuids(Set<String> virtualColumnGuids) {
        this.virtualColumnGuids = virtualColumnGuids;
    }

    public void setIsOverwrite(Boolean overwrite) {
        this.isOverwrite = overwrite;
    }

    public void setPartitions(List<String> partitions) {
        this.partitions = partitions;
    }
}
