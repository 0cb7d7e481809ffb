/*
 * Request body holding a source and a destination table id; Bean Validation requires both to be
 * non-null and not whitespace-only, and Lombok generates accessors.
 */
package com.rallavex.bigmeta.controller.web.assettracecrop.request;

import com.rallavex.bigmeta.controller.web.base.BaseRequest;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class DecideAssetTraceCropRequest extends BaseRequest {

    @NotBlank(message = "srcTableId is not null")
    private String srcTableId;

    @NotBlank(message = "dstTableId is not null")
    private String dstTableId;
}
