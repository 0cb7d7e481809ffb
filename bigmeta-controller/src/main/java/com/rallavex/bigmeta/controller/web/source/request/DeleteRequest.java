package com.rallavex.bigmeta.controller.web.source.request;

import lombok.Data;

/**
 * Names the code mapping to delete by its id.
 */
@Data
public class DeleteRequest {

    private Long id;
}
