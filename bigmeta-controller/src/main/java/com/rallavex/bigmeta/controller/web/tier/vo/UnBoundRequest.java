/*
 * Request body for unbinding one classification from a tier; both codes must be non-empty.
 */
package com.rallavex.bigmeta.controller.web.tier.vo;

import javax.validation.constraints.NotEmpty;

import lombok.Data;

@Data
public class UnBoundRequest {
    @NotEmpty(message = "tier code is null")
    private String tierCode;

    @NotEmpty(message = "classification code is null")
    private String classificationCode;

}
