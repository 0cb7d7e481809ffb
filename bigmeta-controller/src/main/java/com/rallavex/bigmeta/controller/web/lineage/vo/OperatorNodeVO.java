package com.rallavex.bigmeta.controller.web.lineage.vo;

import com.rallavex.bigmeta.biz.model.lineage.OperatorItemModel;

import java.util.List;

import lombok.Data;

/**
 * An operator or temporary-table node of an operator lineage graph and its items.
 */
@Data
public class OperatorNodeVO {

    private String id;

    private String name;

    private String type;

    private List<OperatorItemModel> children;
}
