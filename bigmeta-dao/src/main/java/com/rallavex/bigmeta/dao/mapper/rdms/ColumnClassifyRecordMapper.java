package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.classification.record.ColumnClassifyRecordDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

/**
 * ColumnClassifyRecordMapper 接口定义。
 */
public interface ColumnClassifyRecordMapper extends BaseMapper<ColumnClassifyRecordDO> {
}
