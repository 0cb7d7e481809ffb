/*
 * Turns a stored result record into a ResultDataDTO by copying each property, and
 * ResultDataConverter.INSTANCE loads this class by its name. Every property passes through as read
 * except erType, which is text in the record and an integer in the DTO.
 */
package com.rallavex.bigmeta.service.converter;

import com.rallavex.bigmeta.dao.dataobj.graphservice.ResultDataDO;
import com.rallavex.bigmeta.service.dto.ResultDataDTO;

public class ResultDataConverterImpl implements ResultDataConverter {

    @Override
    public ResultDataDTO map(ResultDataDO resultDataDO) {
        // A null record gives a null DTO.
        if (resultDataDO == null) {
            return null;
        }

        ResultDataDTO resultDataDTO = new ResultDataDTO();

        resultDataDTO.setIsDeleted(resultDataDO.getIsDeleted());
        resultDataDTO.setId(resultDataDO.getId());
        resultDataDTO.setGmtDelete(resultDataDO.getGmtDelete());
        resultDataDTO.setGmtUpdate(resultDataDO.getGmtUpdate());
        resultDataDTO.setGmtCreate(resultDataDO.getGmtCreate());
        resultDataDTO.setDeleteOperator(resultDataDO.getDeleteOperator());
        resultDataDTO.setUpdateOperator(resultDataDO.getUpdateOperator());
        resultDataDTO.setCreateOperator(resultDataDO.getCreateOperator());
        resultDataDTO.setTenantId(resultDataDO.getTenantId());
        resultDataDTO.setUuid(resultDataDO.getUuid());
        resultDataDTO.setTaskType(resultDataDO.getTaskType());
        resultDataDTO.setContentType(resultDataDO.getContentType());
        resultDataDTO.setSourceType(resultDataDO.getSourceType());
        resultDataDTO.setTaskName(resultDataDO.getTaskName());
        resultDataDTO.setInstanceId(resultDataDO.getInstanceId());
        resultDataDTO.setStartTime(resultDataDO.getStartTime());
        resultDataDTO.setEndTime(resultDataDO.getEndTime());
        resultDataDTO.setContent(resultDataDO.getContent());
        resultDataDTO.setStatus(resultDataDO.getStatus());
        resultDataDTO.setTypeCode(resultDataDO.getTypeCode());
        // A null erType is skipped, leaving the DTO's erType unset. Otherwise the text is parsed
        // as a base-10 int, so "3" becomes 3, and text that is not a whole number throws
        // NumberFormatException out of map.
        if (resultDataDO.getErType() != null) {
            resultDataDTO.setErType(Integer.parseInt(resultDataDO.getErType()));
        }

        return resultDataDTO;
    }
}
