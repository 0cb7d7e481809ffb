/*
 * Wraps a generic Entity of type Column and reads its column attributes by key from the shared
 * properties JSON object; the constructor copies guid, typeCode and the properties reference, but
 * not the isEmpty flag.
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

public class ColumnEntity extends Entity{

    /**
     * Returns early when the source is null, is not of type Column (case is ignored, so "column"
     * passes) or has no properties, leaving guid, typeCode and properties null; every getter below
     * then dereferences null properties.
     */
    public ColumnEntity(Entity entity) {
        if (null == entity) {
            return;
        }

        if (!"Column".equalsIgnoreCase(entity.typeCode())) {
            return;
        }

        if (null == entity.properties()) {
            return;
        }

        super.setProperties(entity.properties());
        super.setGuid(entity.guid());
        super.setTypeCode(entity.typeCode());
    }

    public String getTableGuid() {
        return properties().getString("tableGuid");
    }

    public String getGuidHash() {
        return properties().getString("guidHash");
    }

    public String getTableGuidHash() {
        return properties().getString("tableGuidHash");
    }

    public Boolean getPartition() {
        return properties().getBoolean("isPartition");
    }

    public String getDataType() {
        return properties().getString("dataType");
    }

    public String getName() {
        return properties().getString("name");
    }

    public String getDescription() {
        return properties().getString("description");
    }
    public Integer getPosition() {
        return properties().getInteger("position");
    }

    public Long getCollectStartTime() {
        return properties().getLong("collectStartTime");
    }

    public Integer getVersion() {
        return properties().getInteger("version");
    }

    public Boolean getDropped() {
        return properties().getBoolean("isDropped");
    }

}
