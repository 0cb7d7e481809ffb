package com.rallavex.bigmeta.controller.web.classification.vo;

import com.rallavex.bigmeta.controller.web.classification.request.config.DataClassificationConfigRequest;
import lombok.Data;

/**
 * 数据识别配置VO
 */
@Data
public class DataClassificationConfigVO extends DataClassificationConfigRequest {
}
