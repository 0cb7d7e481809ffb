/*
 * Controls ingestion pipelines by name: triggering a run, removing a pipeline, setting its paused
 * flag, and asking for an immediate ingestion of one column. Each endpoint delegates to
 * PipelineService and returns true once that call returns. Any failure therefore reaches the
 * caller as an exception rather than as false.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.controller.api.request.ImmediateIngestionRequest;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("pipeline")
public class PipelineController {

    @Resource
    private PipelineService pipelineService;

    /**
     * 触发既有的工作流执行
     */
    @PostMapping("triggerPipelineRun/{pipelineName}")
    public Boolean triggerPipelineRun(@PathVariable("pipelineName") String pipelineName) {
        pipelineService.triggerDagRun(pipelineName);
        return true;
    }

    /**
     * 删除指定工作流
     */
    @PostMapping("removePipeline/{pipelineName}")
    public Boolean removePipeline(@PathVariable("pipelineName") String pipelineName) {
        pipelineService.removePipeline(pipelineName);
        return true;
    }

    /**
     * isPaused is a path segment converted to boolean and passed to the service as given, e.g.
     * pausePipeline/p1/false sends false; a segment Spring cannot convert is rejected before this
     * runs.
     */
    @PostMapping("pausePipeline/{pipelineName}/{isPaused}")
    public Boolean pausePipeline(@PathVariable("pipelineName") String pipelineName, @PathVariable("isPaused") boolean isPaused) {
        pipelineService.pausePipeline(pipelineName, isPaused);
        return true;
    }

    @PostMapping("immediateIngestion")
    public Boolean immediateIngestion(@RequestBody @Valid ImmediateIngestionRequest immediateIngestionRequest, BindingResult result) {
        // Validation failures become a BigMetaException with PARAMS_CHECK_ERROR_1 carrying the
        // comma-joined default messages. Unlike DatasourceAPIController, this does not throw
        // IllegalArgumentException.
        if (result.hasErrors()) {
            List<ObjectError> allErrors = result.getAllErrors();
            List<String> errorMsgs = allErrors.stream().map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.toList());
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1, String.join(",", errorMsgs));
        }
        // The entity type is fixed to COLUMN, so the guid sent is always treated as a column guid,
        // together with the request's tenant and version.
        pipelineService.immediateIngestion(immediateIngestionRequest.getColumnGuid(), GuidUtils.DbEntityTypeEnum.COLUMN
                , immediateIngestionRequest.getTenantId(), immediateIngestionRequest.getVersion());
        return true;
    }

}
