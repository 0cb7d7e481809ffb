package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 包括：task，sql，database，databaseSchema, table,column
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class DefaultVertexModel extends BaseVertexModel {


}
