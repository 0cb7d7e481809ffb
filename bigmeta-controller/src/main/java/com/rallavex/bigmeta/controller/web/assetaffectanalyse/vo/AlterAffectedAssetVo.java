/*
 * Lombok generates accessors for one affected asset, its upstream assets, owner names, upstream
 * relation types, an affect type and a shortest depth.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.vo;

import com.rallavex.bigmeta.controller.web.base.BaseVo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class AlterAffectedAssetVo extends BaseVo {

    private AssetVo affectedAsset;

    /**
     * The lists start empty rather than null, so callers can add to them without a null check
     * unless a setter replaces them.
     */
    private List<AssetVo> upstreamAssets = new ArrayList<>();

    private List<String> owners = new ArrayList<>();

    private List<String> upstreamRelationTypes = new ArrayList<>();

    private String affectType;

    private int shortestDepthByAlterAsset;

}
