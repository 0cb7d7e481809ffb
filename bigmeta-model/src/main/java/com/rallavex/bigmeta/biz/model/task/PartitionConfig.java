package com.rallavex.bigmeta.biz.model.task;

import com.rallavex.bigmeta.biz.model.task.eunm.OrderEnum;

import java.util.List;

import lombok.Data;

/**
 * One partition column of a source table: a time partition carries its format and order, a service
 * partition its values.
 */
@Data
public class PartitionConfig {

    private String column;

    private String format;

    private OrderEnum order;

    private List<String> values;
}
