/*
 * Lombok request bean whose equals and hashCode also include BaseRequest state, since callSuper is
 * true.
 */
package com.rallavex.bigmeta.service.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityTagsRequest extends BaseRequest {
    private String guid;
    private String classificationCode;
    private Long metaVersion;
}
