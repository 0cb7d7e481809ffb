/*
 * Turns paged batch-deal instance results into download-task view objects for the web layer. The
 * page-level assemble copies the paging counters, derives whether a next page exists, and maps
 * each instance through the single-item assemble. That mapping copies the id, name and status and
 * formats the begin and end times. When the instance's extra info holds a non-blank fileId, it
 * also builds a download link from the configured base URL.
 */
package com.rallavex.bigmeta.controller.web.download.assembler;

import cn.hutool.core.collection.CollectionUtil;

import com.rallavex.bigmeta.controller.web.base.PageResult;
import com.rallavex.bigmeta.controller.web.download.vo.DownloadTaskVo;
import com.rallavex.bigmeta.dependency.base.PageResultDTO;
import com.rallavex.bigmeta.dependency.batchdeal.dto.BatchDealInstanceDTO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class DownloadTaskVoAssembler {

    /**
     * Base address of the file export service, injected from configuration; it prefixes every URL
     * built by getFileUrl.
     */
    @Value("${bigddg.url}")
    private String bigddgUrl;

    public PageResult<DownloadTaskVo> assemble(PageResultDTO<BatchDealInstanceDTO> batchDealInstanceDTOPageResultDTO) {
        PageResult<DownloadTaskVo> pageResult = new PageResult<>();
        pageResult.setTotal(batchDealInstanceDTOPageResultDTO.getTotal());
        pageResult.setTotalPage(batchDealInstanceDTOPageResultDTO.getTotalPage());
        pageResult.setPageSize(batchDealInstanceDTOPageResultDTO.getPageSize());
        // 下一页数据
        pageResult.setPageNum(batchDealInstanceDTOPageResultDTO.getPageNum());
        // Derived from the counters already copied, not read from the source; e.g. totalPage 5
        // with pageNum 4 gives true, pageNum 5 gives false.
        pageResult.setNextPage(pageResult.getTotalPage() > pageResult.getPageNum());

        // On null or empty source data the result's data is left unset rather than given an empty
        // list.
        if (CollectionUtil.isNotEmpty(batchDealInstanceDTOPageResultDTO.getData())) {
            pageResult.setData(batchDealInstanceDTOPageResultDTO.getData().stream().map(this::assemble).collect(Collectors.toList()));
        }

        return pageResult;
    }

    public DownloadTaskVo assemble(BatchDealInstanceDTO batchDealInstanceDTO) {
        DownloadTaskVo downloadTaskVO = new DownloadTaskVo();
        downloadTaskVO.setId(batchDealInstanceDTO.getId());
        downloadTaskVO.setName(batchDealInstanceDTO.getName());
        downloadTaskVO.setStatus(batchDealInstanceDTO.getStatus());
        downloadTaskVO.setGmtBegin(DateFormatUtil.getLongTime(batchDealInstanceDTO.getGmtBegin(), "yyyy-MM-dd HH:mm:ss"));
        // End time is copied only for the FINISH and FAIL statuses, so tasks still running, or
        // with a null status, get no gmtEnd.
        if (Arrays.asList("FINISH", "FAIL").contains(batchDealInstanceDTO.getStatus())) {
            downloadTaskVO.setGmtEnd(DateFormatUtil.getLongTime(batchDealInstanceDTO.getGmtEnd(), "yyyy-MM-dd HH:mm:ss"));
        }

        if (CollectionUtil.isNotEmpty(batchDealInstanceDTO.getExtraInfo())) {
            // The cast fails with ClassCastException if the map holds a non-String value under
            // fileId.
            String fileId = (String) batchDealInstanceDTO.getExtraInfo().get("fileId");
            if (StringUtils.isNotBlank(fileId)) {
                downloadTaskVO.setFileUrl(getFileUrl(fileId));
            }
        }

        return downloadTaskVO;
    }

    public String getFileUrl(String fileId) {
        // No slash trimming: a base ending in "/" yields a double slash, e.g. fileId "42" gives
        // base + "/bigddg/api/file/export/42".
        String url = String.format("%s/bigddg/api/file/export/%s", bigddgUrl, fileId);
        return url;
    }
}
