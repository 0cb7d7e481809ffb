/*
 * Lombok response built through its all-args constructor, which takes the success, failure and
 * unprocessed id lists in field order.
 */
package com.rallavex.bigmeta.service.res;

import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.List;

@Data
@AllArgsConstructor
public class ProcessIngestionDataResponse {
    //成功处理的业务链路ID
    private List<Long> successIdList;
    //处理失败的业务链路ID
    private List<Long> failureIdList;
    //有关但未处理的业务链路ID
    private List<Long> unprocessedIdList;
}
