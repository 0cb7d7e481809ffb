package com.rallavex.bigmeta.dao.mapper.click;

import com.rallavex.bigmeta.dao.dataobj.event.ClickEventDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * 点击事件 Mapper。
 *
 * <p>提供 MyBatis Plus 基础 CRUD。
 */
public interface ClickEventMapper extends BaseMapper<ClickEventDO> {
}
