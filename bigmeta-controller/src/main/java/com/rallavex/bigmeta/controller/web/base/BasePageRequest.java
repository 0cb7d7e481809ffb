package com.rallavex.bigmeta.controller.web.base;

import lombok.Data;

/**
 * Base of paged requests: pageNum counts from 1.
 */
@Data
public class BasePageRequest extends BaseRequest {

    private Integer pageNum = 1;

    private Integer pageSize = 20;
}
