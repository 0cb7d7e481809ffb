/*
 * Graph node identified by a guid, with a kind fixed at construction that supplies its type code,
 * plus an optional comment.
 */
package com.rallavex.bigmeta.convert.schema.base;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.common.base.Objects;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class BaseTag extends BaseEntity {

    private String guid;
    @JSONField(serialize = false)
    private final TagType tagType;

    /**
     * Excluded from fastjson output yet still compared in equals and hashCode, so tags differing
     * only by comment are distinct.
     */
    @JSONField(serialize = false)
    private String comment;

    public BaseTag(String guid, TagType tagType) {
        this.guid = guid;
        this.tagType = tagType;
    }


    @JSONField(serialize = false)
    @Override
    public String getTypeCode() {
        // Throws NullPointerException if the tag was built with a null type.
        return tagType.getCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Inherited timestamps must match before guid, kind and comment are compared.
        if (!super.equals(o)) {
            return false;
        }
        BaseTag baseTag = (BaseTag) o;
        return Objects.equal(guid, baseTag.guid)
                && tagType == baseTag.tagType
                && Objects.equal(comment, baseTag.comment);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), guid, tagType, comment);
    }


}
