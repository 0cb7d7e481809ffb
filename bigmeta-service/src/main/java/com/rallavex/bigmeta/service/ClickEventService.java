/*
 * Records click events through clickEvent, which takes the business model, on top of the generic
 * MyBatis-Plus IService CRUD over ClickEventDO.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.biz.model.clickevent.ClickEventModel;
import com.rallavex.bigmeta.dao.dataobj.event.ClickEventDO;
import com.baomidou.mybatisplus.extension.service.IService;

public interface ClickEventService extends IService<ClickEventDO> {

    void clickEvent(ClickEventModel dto);
}
