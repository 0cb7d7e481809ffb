/*
 * Request naming guids and a node type to trace.
 */
package com.rallavex.bigmeta.controller.web.lineage.request;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TraceNodeRequest {
    /**
     * The empty default keeps getGuids non-null when the field is omitted, though validation still
     * rejects it.
     */
    @NotEmpty(message = "guid list is null")
    private List<String> guids = new ArrayList<>();

    /**
     * An empty string passes this check.
     */
    @NotNull
    private String nodeType;
}
