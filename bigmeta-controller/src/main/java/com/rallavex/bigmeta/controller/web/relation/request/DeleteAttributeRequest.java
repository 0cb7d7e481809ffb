/*
 * Holds an attribute code and a relation code, with Lombok accessors.
 */
package com.rallavex.bigmeta.controller.web.relation.request;

import lombok.Data;

@Data
public class DeleteAttributeRequest {
    private String code;
    private String relationCode;
}
