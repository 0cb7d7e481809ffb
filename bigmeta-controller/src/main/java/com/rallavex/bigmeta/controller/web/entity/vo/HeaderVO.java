/*
 * Describes one table header column as a data index and title, with Lombok-generated accessors and
 * builder.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 表头列
 *
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class HeaderVO {
    private String dataIndex;
    private String title;
}
