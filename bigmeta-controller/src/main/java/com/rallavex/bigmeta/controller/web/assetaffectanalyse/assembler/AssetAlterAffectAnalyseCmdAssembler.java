/*
 * Converts the export and search requests into analysis commands. Both build the asset id from the
 * request's type and id and default a blank operation to SCHEMA_ALTER; they differ only in the
 * extra field they carry.
 */
package com.rallavex.bigmeta.controller.web.assetaffectanalyse.assembler;

import com.rallavex.bigmeta.assetaffectanalyse.AlterOperateType;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.ExportAffectedAssetRequest;
import com.rallavex.bigmeta.controller.web.assetaffectanalyse.request.SearchAffectedAssetRequest;
import com.rallavex.bigmeta.lineage.AssetType;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByAllCmd;
import com.rallavex.bigmeta.service.assetalteraffectanalyse.cmd.AssetAlterAffectAnalyseByPagingCmd;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 资产变更影响分析Json请求转command对象组装器
 **/
@Component
public class AssetAlterAffectAnalyseCmdAssembler {

    /**
     * 进行资产影响分析 json请求转command对象组装器
     **/
    public AssetAlterAffectAnalyseByAllCmd assemble(ExportAffectedAssetRequest request) {
        AssetAlterAffectAnalyseByAllCmd cmd = new AssetAlterAffectAnalyseByAllCmd();
        cmd.setAssetId(AssetType.constructorId(request.getAssetType(), request.getAssetId()));
        if (StringUtils.isNotBlank(request.getAlterOperate())) {
            // valueOf needs the exact enum constant name, so any other non-blank text throws
            // IllegalArgumentException instead of falling back to the default.
            cmd.setAlterOperateType(AlterOperateType.valueOf(request.getAlterOperate()));
        } else {
            cmd.setAlterOperateType(AlterOperateType.SCHEMA_ALTER);
        }
        // The all-results command carries the analysis info, while the paging variant below
        // carries the analysis depth instead.
        cmd.setAnalyseInfo(request.getAnalyseInfo());
        return cmd;
    }

    /**
     * 进行资产影响分析 json请求转command对象组装器
     **/
    public AssetAlterAffectAnalyseByPagingCmd assemble(SearchAffectedAssetRequest request) {
        AssetAlterAffectAnalyseByPagingCmd cmd = new AssetAlterAffectAnalyseByPagingCmd();
        cmd.setAssetId(AssetType.constructorId(request.getAssetType(), request.getAssetId()));
        if (StringUtils.isNotBlank(request.getAlterOperate())) {
            cmd.setAlterOperateType(AlterOperateType.valueOf(request.getAlterOperate()));
        } else {
            cmd.setAlterOperateType(AlterOperateType.SCHEMA_ALTER);
        }
        // Only the depth is copied here; the request's page number and size are not set on the
        // command.
        cmd.setAnalyseDepth(request.getAnalyseDepth());
        return cmd;
    }
}
