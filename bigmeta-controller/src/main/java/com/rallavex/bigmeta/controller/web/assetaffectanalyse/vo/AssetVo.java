package com.rallavex.bigmeta.controller.web.assetaffectanalyse.vo;

import com.rallavex.bigmeta.controller.web.base.BaseVo;

import lombok.Data;

/**
 * An asset in an affect analysis: id, type, name and path.
 */
@Data
public class AssetVo extends BaseVo {

    private String id;

    private String type;

    private String name;

    private String path;
}
