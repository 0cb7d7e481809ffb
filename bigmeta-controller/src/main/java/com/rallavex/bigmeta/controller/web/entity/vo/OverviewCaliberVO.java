/*
 * One overview list row; @Data adds accessors for both package-private fields.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.Data;

/**
 * 口径概览列表行
 *
 */
@Data
public class OverviewCaliberVO {
    String sqlTagId;
    String caliber;
}
