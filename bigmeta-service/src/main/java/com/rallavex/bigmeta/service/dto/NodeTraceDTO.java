/*
 * Pairs a source guid with destination guids, a list that starts empty.
 */
package com.rallavex.bigmeta.service.dto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class NodeTraceDTO {

    private String srcGuid;

    private List<String> dstGuids = new ArrayList<>();
}
