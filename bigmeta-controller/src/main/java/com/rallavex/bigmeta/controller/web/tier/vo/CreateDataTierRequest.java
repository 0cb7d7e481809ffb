package com.rallavex.bigmeta.controller.web.tier.vo;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Creates a tier group (code and name of the group) or a tier (code of its group and its name).
 */
@Data
public class CreateDataTierRequest {

    @NotBlank(message = "code is null")
    private String code;

    @NotBlank(message = "name is null")
    private String name;

    private String description;
}
