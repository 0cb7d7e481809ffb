package com.rallavex.bigmeta.controller.web.classification.vo;

import lombok.Data;

/**
 * Count of entities carrying one tag.
 */
@Data
public class TagMetricsVO {

    private String tagCode;

    private String tagName;

    private Long count;
}
