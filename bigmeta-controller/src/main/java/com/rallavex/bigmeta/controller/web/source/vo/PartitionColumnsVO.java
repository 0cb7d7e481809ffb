/*
 * Lists column names for time partitions and business partitions in two separate lists.
 */
package com.rallavex.bigmeta.controller.web.source.vo;

import lombok.Data;

import java.util.List;

@Data
public class PartitionColumnsVO {



    private List<String> timePartitions;

    private List<String> servicePartitions;

}
