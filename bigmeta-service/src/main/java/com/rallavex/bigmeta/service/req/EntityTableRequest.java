/*
 * Lombok generates accessors, equals and hashCode; because callSuper is true, equality also covers
 * the BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityTableRequest extends BaseRequest{
    private String guid;
    private List<String> guidList;
    private String databaseGuid;
    private Long version;
    private String fuzzyTableName;
}
