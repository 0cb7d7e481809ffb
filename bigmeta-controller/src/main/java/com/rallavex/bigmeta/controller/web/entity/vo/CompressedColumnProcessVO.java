/*
 * Pairs an expression string with a set of tables.
 */
package com.rallavex.bigmeta.controller.web.entity.vo;

import java.util.Set;

import lombok.Data;

@Data
public class CompressedColumnProcessVO {

    private String express;

    private Set<String> tables;
}
