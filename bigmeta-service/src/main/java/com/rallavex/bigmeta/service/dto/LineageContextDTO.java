package com.rallavex.bigmeta.service.dto;

import lombok.Data;

@Data
public class LineageContextDTO {

    private String lineageSqlTagGuid;

    private String dstTableGuid;

    /**
     * Defaults to false, so an unset flag means no overwrite.
     */
    private Boolean isOverwrite = false;

}
