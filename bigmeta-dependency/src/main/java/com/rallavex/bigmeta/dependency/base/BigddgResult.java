package com.rallavex.bigmeta.dependency.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Reply envelope of the bigddg service: success, an error code when it failed (e.g.
 * INSTANCE_NAME_ALREADY) and the data.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BigddgResult<T> extends BaseDTO {

    private Boolean success;

    private String errorCode;

    private T data;
}
