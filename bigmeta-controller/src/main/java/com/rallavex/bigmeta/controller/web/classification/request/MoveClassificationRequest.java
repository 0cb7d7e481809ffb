/*
 * Carries the code of the classification to move and the id of the target directory; bean
 * validation requires both.
 */
package com.rallavex.bigmeta.controller.web.classification.request;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Moves a classification into another directory.
 */
@Data
public class MoveClassificationRequest {

    @NotBlank(message = "code is null")
    private String code;

    @NotNull(message = "directory id is null")
    private Long directoryId;
}
