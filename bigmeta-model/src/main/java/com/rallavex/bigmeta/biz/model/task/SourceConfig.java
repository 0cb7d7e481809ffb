/*
 * Pairs a service source config, whose concrete subtype fastjson resolves, with a free-form type
 * string.
 */
package com.rallavex.bigmeta.biz.model.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceConfig {
    private ServiceSourceConfig serviceSourceConfig;
    private String type;
}
