package com.rallavex.bigmeta.atlas.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.apache.commons.lang3.StringUtils;

/**
 * Process details returned by ProcessAtlasReadService.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ProcessAtlasDTO extends BaseAtlasDTO {

    private Long id;

    private String sql;

    /** 函数，逗号分隔 */
    private String functions;

    private String expression;

    /**
     * The functions as a list, blank entries dropped; empty when there are none.
     */
    public List<String> getFunctionList() {
        if (StringUtils.isBlank(functions)) {
            return Collections.emptyList();
        }
        return Arrays.stream(functions.split(",")).filter(StringUtils::isNotBlank).map(String::trim)
                .collect(Collectors.toList());
    }
}
