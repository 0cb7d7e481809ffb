/*
 * Request holding only a guid list, which validation rejects when null or empty.
 */
package com.rallavex.bigmeta.controller.web.lineage.request;

import java.util.List;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class OperatorLineageRequest {

    /**
     * target guid list
     */
    @NotEmpty(message = "guid list is null")
    private List<String> guidList;
}
