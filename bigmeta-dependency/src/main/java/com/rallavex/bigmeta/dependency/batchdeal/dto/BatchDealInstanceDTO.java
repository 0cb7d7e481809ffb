package com.rallavex.bigmeta.dependency.batchdeal.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rallavex.bigmeta.dependency.base.BaseDTO;

import java.util.Map;

import lombok.Data;

/**
 * A batch deal instance as bigddg returns it. status runs INIT, RUNNING, then FINISH or FAIL; the
 * times are "yyyy-MM-dd HH:mm:ss" text; extraInfo holds what create, finish and fail added (e.g.
 * "fileId").
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BatchDealInstanceDTO extends BaseDTO {

    private String id;

    private String name;

    private String status;

    private String gmtBegin;

    private String gmtEnd;

    private Map<String, Object> extraInfo;
}
