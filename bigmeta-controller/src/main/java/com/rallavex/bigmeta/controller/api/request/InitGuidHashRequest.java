/*
 * Serializable holder of a type code and an id range; tenantId starts at 12345 unless set.
 */
package com.rallavex.bigmeta.controller.api.request;

import java.io.Serializable;

import lombok.Data;

@Data
public class InitGuidHashRequest implements Serializable {
    private Long tenantId = 12345L;
    private String typeCode;
    private Long idStart;
    private Long endId;
}
