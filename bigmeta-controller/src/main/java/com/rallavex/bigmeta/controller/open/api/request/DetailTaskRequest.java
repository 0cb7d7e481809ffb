/*
 * Request holding task guids; Lombok @Data generates accessors and equality.
 */
package com.rallavex.bigmeta.controller.open.api.request;

import java.util.List;

import lombok.Data;

/**
 * [请求参数类]
 */
@Data
public class DetailTaskRequest {

    private List<String> taskGuids;
}
