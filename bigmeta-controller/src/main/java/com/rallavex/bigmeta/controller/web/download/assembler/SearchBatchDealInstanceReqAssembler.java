/*
 * Builds the batch-deal instance query for a download-task search. It copies only the page number
 * and size and pins the task code, so other request fields are not passed on.
 */
package com.rallavex.bigmeta.controller.web.download.assembler;

import com.rallavex.bigmeta.controller.web.download.request.SearchDownloadTaskRequest;
import com.rallavex.bigmeta.dependency.batchdeal.request.SearchBatchDealInstanceReq;

import org.springframework.stereotype.Component;

@Component
public class SearchBatchDealInstanceReqAssembler {

    public SearchBatchDealInstanceReq assemble(SearchDownloadTaskRequest request) {
        SearchBatchDealInstanceReq searchBatchDealInstanceReq = new SearchBatchDealInstanceReq();
        searchBatchDealInstanceReq.setPageNum(request.getPageNum());
        searchBatchDealInstanceReq.setPageSize(request.getPageSize());
        // Fixed constant, so every search built here is limited to the asset affect-analysis
        // result download code.
        searchBatchDealInstanceReq.setCode("ASSET_AFFECT_ANALYSE_RESULT_DOWNLOAD");
        return searchBatchDealInstanceReq;
    }
}
