/*
 * Paged search for assets affected by altering one asset. A blank id or type fails validation.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.request;

import com.rallavex.bigmeta.controller.web.base.BasePageRequest;

import javax.validation.constraints.Max;
import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class SearchAffectedAssetRequest extends BasePageRequest {

    @NotBlank(message = "assetId is not null")
    private String assetId;

    @NotBlank(message = "assetType is not null")
    private String assetType;

    private String alterOperate;

    /**
     * Only an upper bound is checked, and as a primitive int an absent value becomes zero, which
     * passes.
     */
    @Max(value = 3,message = "affectedDepth must be less than or equal to 3")
    private int analyseDepth;
}
