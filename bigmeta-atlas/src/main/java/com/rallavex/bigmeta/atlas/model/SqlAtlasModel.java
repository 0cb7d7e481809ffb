/*
 * Models one SQL statement: an id, a sqlId, the statement content, its sqlType and dialect, and
 * lists of process GUIDs and input table GUIDs, on top of the five fields inherited from
 * BaseAtlasModel. equals checks type and canEqual, then defers to the base class for the shared
 * fields, then compares the seven fields declared here. hashCode likewise starts from the base
 * hash and folds in the local fields, so the two methods stay consistent. Every field is mutable
 * through setters and holds whatever list objects it is given.
 */
package com.rallavex.bigmeta.atlas.model;

import java.util.List;

public class SqlAtlasModel extends BaseAtlasModel {
    private Long id;
    private String sqlId;
    private String content;
    private String sqlType;
    private String dialect;

    /**
     * These are lists, not sets, so equality depends on order and duplicates: processGuids [a, b]
     * and [b, a] make two models unequal.
     */
    private List<String> processGuids;
    private List<String> inputTableGuids;

    public Long getId() {
        return this.id;
    }

    public String getSqlId() {
        return this.sqlId;
    }

    public String getContent() {
        return this.content;
    }

    public String getSqlType() {
        return this.sqlType;
    }

    public String getDialect() {
        return this.dialect;
    }

    public List<String> getProcessGuids() {
        return this.processGuids;
    }

    public List<String> getInputTableGuids() {
        return this.inputTableGuids;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSqlId(String sqlId) {
        this.sqlId = sqlId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSqlType(String sqlType) {
        this.sqlType = sqlType;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public void setProcessGuids(List<String> processGuids) {
        this.processGuids = processGuids;
    }

    public void setInputTableGuids(List<String> inputTableGuids) {
        this.inputTableGuids = inputTableGuids;
    }

    public String toString() {
        // Prints only the fields declared in this class, leaving out guid, tenantId and the other
        // base fields, and includes the whole statement content.
        return "SqlAtlasModel(id=" + this.getId() + ", sqlId=" + this.getSqlId() + ", content=" + this.getContent() + ", sqlType=" + this.getSqlType() + ", dialect=" + this.getDialect() + ", processGuids=" + this.getProcessGuids() + ", inputTableGuids=" + this.getInputTableGuids() + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SqlAtlasModel)) return false;
        final SqlAtlasModel other = (SqlAtlasModel) o;
        // Rejects a further subclass that narrows canEqual; when both sides are plain
        // SqlAtlasModel instances this check passes.
        if (!other.canEqual((Object) this)) return false;
        // Passing o to BaseAtlasModel.equals compares the five shared fields; there,
        // other.canEqual(this) resolves to this class's canEqual and passes because this is a
        // SqlAtlasModel.
        if (!super.equals(o)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$sqlId = this.getSqlId();
        final Object other$sqlId = other.getSqlId();
        if (this$sqlId == null ? other$sqlId != null : !this$sqlId.equals(other$sqlId)) return false;
        final Object this$content = this.getContent();
        final Object other$content = other.getContent();
        if (this$content == null ? other$content != null : !this$content.equals(other$content)) return false;
        final Object this$sqlType = this.getSqlType();
        final Object other$sqlType = other.getSqlType();
        if (this$sqlType == null ? other$sqlType != null : !this$sqlType.equals(other$sqlType)) return false;
        final Object this$dialect = this.getDialect();
        final Object other$dialect = other.getDialect();
        if (this$dialect == null ? other$dialect != null : !this$dialect.equals(other$dialect)) return false;
        final Object this$processGuids = this.getProcessGuids();
        final Object other$processGuids = other.getProcessGuids();
        if (this$processGuids == null ? other$processGuids != null : !this$processGuids.equals(other$processGuids))
            return false;
        final Object this$inputTableGuids = this.getInputTableGuids();
        final Object other$inputTableGuids = other.getInputTableGuids();
        if (this$inputTableGuids == null ? other$inputTableGuids != null : !this$inputTableGuids.equals(other$inputTableGuids))
            return false;
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof SqlAtlasModel;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        // Seeding with super.hashCode() instead of 1 puts the base fields into the hash, matching
        // the super.equals call; since guid is folded in last on the base side, a different guid
        // hash gives a different seed.
        int result = super.hashCode();
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $sqlId = this.getSqlId();
        result = result * PRIME + ($sqlId == null ? 43 : $sqlId.hashCode());
        final Object $content = this.getContent();
        result = result * PRIME + ($content == null ? 43 : $content.hashCode());
        final Object $sqlType = this.getSqlType();
        result = result * PRIME + ($sqlType == null ? 43 : $sqlType.hashCode());
        final Object $dialect = this.getDialect();
        result = result * PRIME + ($dialect == null ? 43 : $dialect.hashCode());
        final Object $processGuids = this.getProcessGuids();
        result = result * PRIME + ($processGuids == null ? 43 : $processGuids.hashCode());
        final Object $inputTableGuids = this.getInputTableGuids();
        result = result * PRIME + ($inputTableGuids == null ? 43 : $inputTableGuids.hashCode());
        return result;
    }
}
