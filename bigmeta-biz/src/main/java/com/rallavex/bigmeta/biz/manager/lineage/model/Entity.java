/*
 * Generic graph node identified by guid and typeCode, carrying free-form attributes in a JSON
 * object; each setter returns this so calls chain.
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.Objects;

public class Entity {
    private String guid;
    private String typeCode;

    private JSONObject properties;

    /**
     * Marks the sentinel made by empty(); equals and hashCode ignore it.
     */
    private boolean isEmpty = false;

    public static Entity empty() {
        Entity entity = new Entity();
        return entity.setEmpty(true);
    }

    /**
     * JSONField gives this accessor its JSON key, since it is not named in the getX style.
     */
    @JSONField(name = "guid")
    public String guid() {
        return guid;
    }

    public Entity setGuid(String guid) {
        this.guid = guid;
        return this;
    }

    @JSONField(name = "typeCode")
    public String typeCode() {
        return typeCode;
    }

    public Entity setTypeCode(String typeCode) {
        this.typeCode = typeCode;
        return this;
    }

    @JSONField(name = "properties")
    public JSONObject properties() {
        return properties;
    }

    public Entity setProperties(JSONObject properties) {
        this.properties = properties;
        return this;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public Entity setEmpty(boolean empty) {
        isEmpty = empty;
        return this;
    }

    /**
     * Identity is guid plus typeCode only, so two entities with the same pair but different
     * properties collapse to one HashSet element, and a subclass such as ColumnEntity never equals
     * a plain Entity because getClass is compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Entity entity = (Entity) o;
        return Objects.equals(guid, entity.guid) && Objects.equals(typeCode, entity.typeCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(guid, typeCode);
    }
}
