/*
 * A relation view plus its attribute list, with Lombok accessors.
 */
package com.rallavex.bigmeta.controller.web.relation.vo;

import java.util.List;

import lombok.Data;

@Data
public class RelationDetailVO extends RelationVO {

    List<RelationAttributeVO> relationAttributes;

}
