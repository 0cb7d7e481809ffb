/*
 * Builds a joint asset data collection from a command through its factory, then hands the
 * constructed object to the splicer and returns that same instance, so whatever the splicer does
 * to it is what callers receive.
 */
package com.rallavex.bigmeta.biz.datacoll.manager.impl;

import com.rallavex.bigmeta.biz.datacoll.manager.AssetJointDataCollManager;
import com.rallavex.bigmeta.biz.datacoll.splicer.DataOpCollSplicer;
import com.rallavex.bigmeta.datacoll.asset.AssetJointDataColl;
import com.rallavex.bigmeta.service.datacoll.cmd.JointAssetDataCollCmd;
import com.rallavex.bigmeta.service.datacoll.factory.AssetJointDataCollFactory;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * 资产数据采集拼接管理实现类
 */
@Component
public class AssetJointDataCollManagerImpl implements AssetJointDataCollManager {

    @Resource
    private AssetJointDataCollFactory assetJointDataCollFactory;
    @Resource
    private DataOpCollSplicer dataOpCollSplicer;

    @Override
    public AssetJointDataColl joint(JointAssetDataCollCmd cmd) {
        // Construction must come first because the splicer works on the object the factory
        // returns.
        AssetJointDataColl assetJointDataColl =  assetJointDataCollFactory.construct(cmd);
        dataOpCollSplicer.joint(assetJointDataColl);
        return assetJointDataColl;
    }

}
