/*
 * Download-task search request that adds no fields beyond those of BasePageRequest.
 */
package com.rallavex.bigmeta.controller.web.download.request;

import com.rallavex.bigmeta.controller.web.base.BasePageRequest;

import lombok.Data;

@Data
public class SearchDownloadTaskRequest extends BasePageRequest {
}
