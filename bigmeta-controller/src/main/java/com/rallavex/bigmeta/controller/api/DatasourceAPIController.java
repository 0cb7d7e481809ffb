/*
 * Exposes HTTP endpoints under datasource_api to create, update and look up a tenant's
 * datasources. Create and update take a validated JSON body and turn any validation failures into
 * one IllegalArgumentException. Otherwise they convert the request to a DatasourceDTO and pass it,
 * with the request's tenant id, to DatasourceService. The lookup passes the path's guid and tenant
 * id and the pipelineName query parameter straight to the service and returns its DTO.
 */
package com.rallavex.bigmeta.controller.api;

import com.rallavex.bigmeta.controller.api.convert.DatasourceConvert;
import com.rallavex.bigmeta.controller.api.request.CreateDatasourceRequest;
import com.rallavex.bigmeta.controller.api.request.UpdateDatasourceRequest;
import com.rallavex.bigmeta.ingestion.datasource.dto.DatasourceDTO;
import com.rallavex.bigmeta.ingestion.datasource.service.DatasourceService;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("datasource_api")
public class DatasourceAPIController {

    @Resource
    private DatasourceService datasourceService;

    @Resource
    private DatasourceConvert datasourceConvert;

    /**
     * Only ever returns true; a failure in conversion or in the service reaches the caller as an
     * exception, never as false.
     */
    @PostMapping("create")
    public Boolean createDatasource(@RequestBody @Valid CreateDatasourceRequest request,
                                    BindingResult result) {

        // BindingResult must stay the parameter right after the @Valid body. With it there, Spring
        // hands validation errors to this method instead of rejecting the request itself, so this
        // check is what stops invalid input.
        if (result.hasErrors()) {
            List<ObjectError> allErrors = result.getAllErrors();
            // Joins each error's default message with commas, e.g. two failed fields give
            // "msgA,msgB"; a null message is joined as the text null.
            List<String> errorMsgs = allErrors.stream().map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.toList());
            throw new IllegalArgumentException(String.join(",", errorMsgs));
        }
        DatasourceDTO datasourceDTO = datasourceConvert.toDatasourceDTO(request);
        // The tenant id is passed separately, read from the request rather than from the converted
        // DTO.
        datasourceService.createDatasource(datasourceDTO, request.getTenantId());
        return true;
    }

    /**
     * Same flow as createDatasource, differing only in the request type and the service method
     * called.
     */
    @PostMapping("update")
    public Boolean updateDatasource(@RequestBody @Valid UpdateDatasourceRequest request,
                                    BindingResult result) {
        if (result.hasErrors()) {
            List<ObjectError> allErrors = result.getAllErrors();
            List<String> errorMsgs = allErrors.stream().map(DefaultMessageSourceResolvable::getDefaultMessage).collect(Collectors.toList());
            throw new IllegalArgumentException(String.join(",", errorMsgs));

        }
        DatasourceDTO datasourceDTO = datasourceConvert.toDatasourceDTO(request);
        datasourceService.updateDatasource(datasourceDTO, request.getTenantId());
        return true;
    }

    /**
     * 查询指定数据源
     */
    @GetMapping("/{tenantId}/{guid}")
    public DatasourceDTO datasource(@PathVariable("guid") String guid,
                                    @RequestParam("pipelineName") String pipelineName,
                                    @PathVariable("tenantId") Long tenantId) {
        // Binding is by name, so the URL order tenantId/guid need not match the parameter order;
        // pipelineName is a required query parameter, and a request without it is rejected before
        // this runs.
        return datasourceService.getDatasourceByGuid(guid, pipelineName, tenantId);
    }

}
