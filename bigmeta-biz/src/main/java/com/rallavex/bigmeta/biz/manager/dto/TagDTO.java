package com.rallavex.bigmeta.biz.manager.dto;

import java.util.List;

import lombok.Data;

/**
 * One tag (classification) attached to a column: its code and name, plus the tier codes the tag was
 * given on that column. tierCodes stays null when the column's tag row holds no tier.
 */
@Data
public class TagDTO {

    /** 标签编码 */
    private String tagCode;

    /** 标签名称 */
    private String tagName;

    /** 分级编码 */
    private List<String> tierCodes;
}
