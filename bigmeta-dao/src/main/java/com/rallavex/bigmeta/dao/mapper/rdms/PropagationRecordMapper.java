package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.propagation.PropagationRecordDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * PropagationRecordMapper。
 */
public interface PropagationRecordMapper extends BaseMapper<PropagationRecordDO> {


}
