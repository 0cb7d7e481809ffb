/*
 * Serves POST download/search, returning one page of batch deal instances shaped for the
 * download-task view. The validated request is converted into a SearchBatchDealInstanceReq and
 * sent through BatchDealInstanceQuerierClient. The returned page of instance DTOs is then
 * converted into DownloadTaskVo items and wrapped in a success response.
 */
package com.rallavex.bigmeta.controller.web.download;

import com.rallavex.bigmeta.controller.web.base.PageResult;
import com.rallavex.bigmeta.controller.web.download.assembler.DownloadTaskVoAssembler;
import com.rallavex.bigmeta.controller.web.download.assembler.SearchBatchDealInstanceReqAssembler;
import com.rallavex.bigmeta.controller.web.download.request.SearchDownloadTaskRequest;
import com.rallavex.bigmeta.controller.web.download.vo.DownloadTaskVo;
import com.rallavex.bigmeta.controller.web.global.BaseResponse;
import com.rallavex.bigmeta.dependency.base.PageResultDTO;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceQuerierClient;
import com.rallavex.bigmeta.dependency.batchdeal.dto.BatchDealInstanceDTO;
import com.rallavex.bigmeta.dependency.batchdeal.request.SearchBatchDealInstanceReq;
import com.fasterxml.jackson.core.JsonProcessingException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("download")
public class DownloadTaskController {

    @Resource
    private BatchDealInstanceQuerierClient batchDealInstanceQuerierClient;

    @Resource
    private SearchBatchDealInstanceReqAssembler searchBatchDealInstanceReqAssembler;

    @Resource
    private DownloadTaskVoAssembler downloadTaskVoAssembler;

    @PostMapping("search")
    public BaseResponse<PageResult<DownloadTaskVo>> search(HttpServletRequest servletRequest, @Valid @RequestBody SearchDownloadTaskRequest request) throws JsonProcessingException {
        SearchBatchDealInstanceReq req = searchBatchDealInstanceReqAssembler.assemble(request);
        // The remote search gets the assembled request as is, so paging and filters are whatever
        // the assembler copied into req.
        PageResultDTO<BatchDealInstanceDTO> batchDealInstanceDTOPageResultDTO = batchDealInstanceQuerierClient.search(req);
        com.rallavex.bigmeta.controller.web.base.PageResult<DownloadTaskVo> downloadTaskVoPageResult = downloadTaskVoAssembler.assemble(batchDealInstanceDTOPageResultDTO);
        // Exceptions from the steps above are not caught here and leave the method, so only a
        // completed lookup is wrapped as success.
        return BaseResponse.success(downloadTaskVoPageResult);
    }

}
