/*
 * Serves ingested data records for processing: one record chosen by tenant, task name and channel,
 * records for a list of ids, a decompressed record by id, and a call that finishes the processing
 * of a given record.
 */
package com.rallavex.bigmeta.service;

import com.rallavex.bigmeta.dao.dataobj.graphservice.IngestionDataDO;
import com.baomidou.mybatisplus.extension.service.IService;

import java.util.List;

public interface IngestionDataService extends IService<IngestionDataDO> {

    /**
     * Picks one record by tenant id, task name and channel.
     */
    IngestionDataDO queryConsumeData(Long tenantId, String taskName,
            Integer channel);

    List<IngestionDataDO> queryByIdList(List<Long> idList);

    IngestionDataDO queryDecompressData(Long id);

    void finishIngestionDataProcess(IngestionDataDO latestIngestionData);
}
