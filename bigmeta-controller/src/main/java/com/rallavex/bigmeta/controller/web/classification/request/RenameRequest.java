/*
 * Bean validation requires an id, and a name that is neither null nor whitespace-only.
 */
package com.rallavex.bigmeta.controller.web.classification.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Renames a directory.
 */
@Data
public class RenameRequest {

    @NotNull(message = "id is null")
    private Long id;

    @NotBlank(message = "name is null")
    private String name;
}
