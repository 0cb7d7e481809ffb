/*
 * Export request naming the altered asset. Bean validation rejects a blank id or type, and the
 * remaining fields are optional.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.request;

import com.rallavex.bigmeta.controller.web.base.BaseRequest;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotBlank;

import lombok.Data;

@Data
public class ExportAffectedAssetRequest extends BaseRequest {

    @NotBlank(message = "assetId is not null")
    private String assetId;

    @NotBlank(message = "assetType is not null")
    private String assetType;

    private String alterOperate;

    /**
     * A request built without analysis parameters holds an empty map rather than null.
     */
    private Map<String,String> analyseInfo = new HashMap<>();

}
