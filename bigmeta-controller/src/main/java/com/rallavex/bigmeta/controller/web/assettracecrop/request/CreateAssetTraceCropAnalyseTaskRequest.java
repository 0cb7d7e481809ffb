/*
 * Request body holding an asset id and an asset type; Bean Validation requires each to be non-null
 * and not whitespace-only, and Lombok generates its accessors.
 */
package com.rallavex.bigmeta.controller.web.assettracecrop.request;

import com.rallavex.bigmeta.controller.web.base.BaseRequest;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class CreateAssetTraceCropAnalyseTaskRequest extends BaseRequest {

    @NotBlank(message = "assetId is not null")
    private String assetId;

    @NotBlank(message = "assetType is not null")
    private String assetType;
}
