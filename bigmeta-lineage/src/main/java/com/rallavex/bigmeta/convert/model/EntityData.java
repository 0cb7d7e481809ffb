/*
 * Generic holder pairing a payload of any type with a type code, an operation type and
 * completeness flags, built through a Lombok builder. Equality and hashing use the same five
 * fields, so instances with equal fields act as one hash key.
 */
package com.rallavex.bigmeta.convert.model;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Objects;

@ToString
@Getter
@Setter
@Builder
public class EntityData<T> {
    private String typeCode;
    private Integer erType;
    private String operateType;
    private Boolean isCompleteData;
    /**
     * With no value given to the builder, this flag starts false rather than null.
     */
    @Builder.Default
    private Boolean isChildrenCompleteData = false;
    private T data;

    // erType is not part of equality
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntityData<?> that = (EntityData<?>) o;
        return Objects.equals(typeCode, that.typeCode)
                && Objects.equals(operateType, that.operateType)
                && Objects.equals(isCompleteData, that.isCompleteData)
                && Objects.equals(isChildrenCompleteData, that.isChildrenCompleteData)
                && Objects.equals(data, that.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeCode, operateType, isCompleteData, isChildrenCompleteData, data);
    }
}
