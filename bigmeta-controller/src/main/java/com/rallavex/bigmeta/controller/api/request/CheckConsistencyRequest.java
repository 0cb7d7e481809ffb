/*
 * Serializable holder of a tenant id and a list of type codes.
 */
package com.rallavex.bigmeta.controller.api.request;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CheckConsistencyRequest implements Serializable {
    private Long tenantId;
    private List<String> typeCodeList;

}
