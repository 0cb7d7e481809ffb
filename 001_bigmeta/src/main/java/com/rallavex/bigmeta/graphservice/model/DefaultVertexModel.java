package com.rallavex.bigmeta.graphservice.model;

import lombok.Data;

/**
 * 包括：task，sql，database，databaseSchema, table,column
 */
@Data
public class DefaultVertexModel extends BaseVertexModel {


}
