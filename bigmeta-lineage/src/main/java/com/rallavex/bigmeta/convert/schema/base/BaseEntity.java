/*
 * Abstract base holding two timestamps; subclasses chain its Lombok equality on them through
 * super.equals.
 */
package com.rallavex.bigmeta.convert.schema.base;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public abstract class BaseEntity {
    private Long srcSysUpdateTime;
    private Long collectStartTime;


    public abstract String getTypeCode();
}
