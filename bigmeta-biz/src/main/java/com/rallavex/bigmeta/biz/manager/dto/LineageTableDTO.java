/*
 * Carries one lineage neighbour through Lombok accessors: a table asset, plus the relation type
 * and direction linking it.
 */
package com.rallavex.bigmeta.biz.manager.dto;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.biz.enums.RelationTypeEnum;
import com.rallavex.bigmeta.biz.model.entity.TableAssetModel;
import lombok.Data;

@Data
public class LineageTableDTO {

    private RelationTypeEnum relation;

    private DirectionEnum direction;

    private TableAssetModel tableAssetModel;

}
