package com.rallavex.bigmeta.controller.api.dto;

import com.rallavex.bigmeta.metalake.model.MetaTypeModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A meta type query with the page (from 1) and page size to read.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MetaTypePageVO extends MetaTypeModel {

    private Long page;

    private Long size;
}
