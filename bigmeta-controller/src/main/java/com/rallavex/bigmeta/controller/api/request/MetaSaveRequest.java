/*
 * Adds no fields to the service-layer MetaSaveRequest; the generated equals and hashCode also
 * compare superclass fields.
 */
package com.rallavex.bigmeta.controller.api.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class MetaSaveRequest extends com.rallavex.bigmeta.service.dto.MetaSaveRequest {
    private static final long serialVersionUID = -1L;
}
