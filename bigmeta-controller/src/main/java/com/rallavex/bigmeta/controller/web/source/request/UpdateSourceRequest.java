package com.rallavex.bigmeta.controller.web.source.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Edits a code mapping: the id of the mapping it replaces, with the new mapping.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class UpdateSourceRequest extends CreateSourceRequest {

    private Long id;
}
