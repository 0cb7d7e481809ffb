/*
 * Records one click event by copying the incoming model's fields into a built persistence record
 * and inserting it through the click-event mapper.
 */
package com.rallavex.bigmeta.service.impl;

import com.rallavex.bigmeta.biz.model.clickevent.ClickEventModel;
import com.rallavex.bigmeta.dao.dataobj.event.ClickEventDO;
import com.rallavex.bigmeta.dao.mapper.click.ClickEventMapper;
import com.rallavex.bigmeta.service.ClickEventService;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class ClickEventServiceImpl extends ServiceImpl<ClickEventMapper, ClickEventDO> implements ClickEventService {

    @Resource
    private ClickEventMapper clickEventMapper;

    @Override
    public void clickEvent(ClickEventModel clickEventModel) {

        // Click time arrives as epoch milliseconds. It is turned into a LocalDateTime in the JVM's
        // default zone, so the stored wall-clock value depends on the server's time-zone setting
        // and carries no offset.
        Instant instant = Instant.ofEpochMilli(clickEventModel.getClickTime());

        ClickEventDO clickEventDO = ClickEventDO.builder()
            .clickEvent(clickEventModel.getClickEvent())
            .clickId(clickEventModel.getClickId())
            .clickTime(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()))
            .extData(clickEventModel.getExtData())
            .traceId(clickEventModel.getTraceId())
            .userUuid(clickEventModel.getUserUuid())
            .build();

        clickEventMapper.insert(clickEventDO);
    }

}
