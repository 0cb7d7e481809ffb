/*
 * Carries a scheduled task's id, name and platform on a tag with a guid and tag type; Lombok
 * supplies the accessors and a toString that includes the base fields.
 */
package com.rallavex.bigmeta.convert.schema.tag;

import com.rallavex.bigmeta.convert.schema.base.BaseTag;
import com.rallavex.bigmeta.convert.schema.base.TagType;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Task tag: the scheduled task whose SQL statements were parsed.
 */
@Getter
@Setter
@ToString(callSuper = true)
public class TaskTag extends BaseTag {

    private String id;

    private String name;

    private String platform;

    public TaskTag(String guid, TagType tagType) {
        super(guid, tagType);
    }
}
