package com.rallavex.bigmeta.controller.web.classification.request;

import java.util.List;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Creates a classification in a directory, bound to the given tiers.
 */
@Data
public class CreateRequest {

    @NotBlank(message = "code is null")
    private String code;

    @NotBlank(message = "name is null")
    private String name;

    private String description;

    @NotNull(message = "directory id is null")
    private Long directoryId;

    private List<String> tierCodes;
}
