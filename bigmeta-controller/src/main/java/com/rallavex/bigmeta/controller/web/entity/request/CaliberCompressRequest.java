/*
 * Request naming a column guid and schema prefixes; validation rejects an empty guid or a null
 * prefix list.
 */
package com.rallavex.bigmeta.controller.web.entity.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CaliberCompressRequest {

    @NotEmpty(message = "columnGuid list is null")
    private String columnGuid;

    @NotNull(message = "schemaPrefixes list is null")
    private List<String> schemaPrefixes;
}
