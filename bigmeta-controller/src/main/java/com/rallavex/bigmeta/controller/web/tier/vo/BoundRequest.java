/*
 * Request body for binding; validation requires a non-empty tier code and a non-empty list of
 * classification codes.
 */
package com.rallavex.bigmeta.controller.web.tier.vo;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class BoundRequest {

    @NotEmpty(message = "tier code is null")
    private String tierCode;

    @NotEmpty(message = "classification codes is null")
    private List<String> classificationCodes;

}
