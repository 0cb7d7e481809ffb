package com.rallavex.bigmeta.controller.web.request;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Request naming one object by its code.
 */
@Data
public class CodeRequest {

    @NotBlank(message = "code is null")
    private String code;
}
