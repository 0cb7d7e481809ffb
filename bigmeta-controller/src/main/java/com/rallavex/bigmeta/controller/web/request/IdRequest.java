package com.rallavex.bigmeta.controller.web.request;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Request naming one object by its id.
 */
@Data
public class IdRequest {

    @NotNull(message = "id is null")
    private Long id;
}
