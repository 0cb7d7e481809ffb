/*
 * Reads and retires ingestion data rows through MyBatis-Plus. A consumer picks the oldest INIT row
 * for a tenant, task and channel, loads a row by id with its message content decompressed, and,
 * once done, moves the row into a backup table. Loading by id checks the main table first and the
 * backup table second, so rows already moved can still be read.
 */
package com.rallavex.bigmeta.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.codec.Base64;

import com.alibaba.fastjson.JSONObject;
import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataBakDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.rallavex.bigmeta.dao.mapper.rdms.IngestionDataBakMapper;
import com.rallavex.bigmeta.dao.mapper.rdms.IngestionDataMapper;
import com.rallavex.bigmeta.graphservice.enums.IngestionDataStatusEnum;
import com.rallavex.bigmeta.service.IngestionDataService;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.luben.zstd.Zstd;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class IngestionDataServiceImpl extends ServiceImpl<IngestionDataMapper, IngestionDataDO> implements
        IngestionDataService {

    /**
     * Mapper for the backup table, which holds finished rows under their original ids.
     */
    @Resource
    IngestionDataBakMapper ingestionDataBakMapper;

    /**
     * Returns the oldest INIT row by ascending id. "limit 1" is appended to the SQL so getOne sees
     * at most one row, and null comes back when none match.
     */
    @Override
    public IngestionDataDO queryConsumeData(Long tenantId, String taskName, Integer channel) {
        LambdaQueryWrapper<IngestionDataDO> wrapper = Wrappers.lambdaQuery();
        wrapper.eq(BaseDO::getTenantId, tenantId);
        wrapper.eq(IngestionDataDO::getTaskName, taskName);
        wrapper.eq(IngestionDataDO::getChannel, channel);
        wrapper.eq(IngestionDataDO::getStatus, IngestionDataStatusEnum.INIT);
        wrapper.orderByAsc(BaseDO::getId);
        wrapper.last("limit 1");
        return getOne(wrapper);
    }

    @Override
    public List<IngestionDataDO> queryByIdList(List<Long> idList) {
        LambdaQueryWrapper<IngestionDataDO> wrapper = Wrappers.lambdaQuery();
        wrapper.in(BaseDO::getId, idList);
        wrapper.orderByAsc(BaseDO::getId);
        return list(wrapper);
    }

    @Override
    public IngestionDataDO queryDecompressData(Long id) {
        IngestionDataDO ingestionDataDO = getById(id);
        if (ingestionDataDO == null) {
            ingestionDataDO = ingestionDataBakMapper.selectById(id);
        }
        if (ingestionDataDO == null) {
            return null;
        }
        JSONObject msg = ingestionDataDO.getMsg();
        if (msg == null) {
            return ingestionDataDO;
        }
        String content = msg.getString("content");
        // Content is treated as compressed only when the isCompressed key is present and true;
        // otherwise it is left as stored.
        boolean isCompressed = msg.containsKey("isCompressed") && msg.getBooleanValue("isCompressed");
        if (isCompressed) {
            // Content is Base64 text of a Zstandard frame. The output buffer is sized from the
            // decompressed size in the frame header, and the bytes then become a string in the
            // platform default charset. The message object is changed in place.
            byte[] compressByteArr = Base64.decode(content);
            long size = Zstd.decompressedSize(compressByteArr);
            byte[] decompressedByteArr = new byte[(int)size];
            Zstd.decompress(decompressedByteArr, compressByteArr);
            String decompressedContent = new String(decompressedByteArr);
            msg.put("content", decompressedContent);
        }
        return ingestionDataDO;
    }

    /**
     * Delete and insert run in one transaction that rolls back on any exception, checked ones
     * included. The id is set explicitly so the backup row keeps the original id, which the
     * fallback lookup in queryDecompressData depends on.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void finishIngestionDataProcess(IngestionDataDO ingestionDataDO) {
        getBaseMapper().deleteById(ingestionDataDO.getId());
        IngestionDataBakDO ingestionDataBakDO = new IngestionDataBakDO();
        BeanUtil.copyProperties(ingestionDataDO, ingestionDataBakDO);
        ingestionDataBakDO.setId(ingestionDataDO.getId());
        ingestionDataBakMapper.insert(ingestionDataBakDO);
    }
}
