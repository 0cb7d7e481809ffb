package com.rallavex.bigmeta.dao.mapper.rdms;

import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;

/**
 * IngestionDataMapper。
 */
public interface IngestionDataMapper extends BaseMapper<IngestionDataDO> {

    /**
     * deleteById。
     *
     * @param id id
     * @return int
     */
    @Delete("delete from bigmeta_ingestion_data where id = ${id}")
    int deleteById(@Param("id") Long id);
}
