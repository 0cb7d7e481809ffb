package com.rallavex.bigmeta.controller.web.classification.request;

import java.util.List;
import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Updates the classification of the given code; tier codes, when given, replace its tiers.
 */
@Data
public class UpdateRequest {

    @NotBlank(message = "code is null")
    private String code;

    private String name;

    private String description;

    private List<String> tierCodes;
}
