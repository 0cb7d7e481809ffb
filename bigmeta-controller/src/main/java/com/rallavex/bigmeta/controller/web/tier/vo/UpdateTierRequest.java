package com.rallavex.bigmeta.controller.web.tier.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Updates the description of a tier.
 */
@Data
public class UpdateTierRequest {

    @NotBlank(message = "code is null")
    private String code;

    private String description;
}
