/*
 * Describes one operator: its type, form and text content, its start and end positions, and a
 * group number. All six fields are strings or boxed integers, so each can stay null. Equality and
 * hash compare all of them plus the base tag fields.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;
import com.google.common.base.Objects;

public class OperatorTag extends BaseTag {
    private String type;
    private String form;
    private String content;
    /**
     * This is an Integer rather than an int, so an unset position stays null, and equals treats
     * null as different from 0.
     */
    private Integer startPosition;
    private Integer endPosition;
    /**
     * The group number is compared in equals like the positions, and nothing here limits its
     * range.
     */
    private Integer group;

    public OperatorTag(String guid, TagType tagType) {
        super(guid, tagType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        OperatorTag that = (OperatorTag) o;
        // For example, two tags with the same guid and content but startPosition 5 and 6 are
        // unequal.
        return Objects.equal(type, that.type) && Objects.equal(form, that.form) && Objects.equal(content, that.content) && Objects.equal(startPosition, that.startPosition) && Objects.equal(endPosition, that.endPosition) && Objects.equal(group, that.group);
    }

    @Override
    public int hashCode() {
        // Uses the same field set as equals, so equal tags hash alike.
        return Objects.hashCode(super.hashCode(), type, form, content, startPosition, endPosition, group);
    }

    public String getType() {
        return type;
    }

    public String getForm() {
        return form;
    }

    public String getContent() {
        return content;
    }

    public Integer getStartPosition() {
        return startPosition;
    }

    public Integer getEndPosition() {
        return endPosition;
    }

    public Integer getGroup() {
        return group;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public void setEndPosition(Integer endPosition) {
        this.endPosition = endPosition;
    }

    public void setGroup(Integer group) {
        this.group = group;
    }
}
