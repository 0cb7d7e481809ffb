/*
 * Lombok request bean naming a column by guid and version; equality includes BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SampleDataRequest extends BaseRequest {

    private String columnGuid;
    private Long columnVersion;


}
