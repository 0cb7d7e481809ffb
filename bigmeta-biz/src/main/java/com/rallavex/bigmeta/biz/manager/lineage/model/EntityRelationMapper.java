/*
 * Contract for loading entities by guid, singly, in bulk or keyed by guid, with a default method
 * that links one origin entity to many destination entities.
 */
package com.rallavex.bigmeta.biz.manager.lineage.model;

import com.rallavex.bigmeta.biz.enums.DirectionEnum;
import com.rallavex.bigmeta.common.enums.EntityRelationTypeEnum;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface EntityRelationMapper {

    // 构建单个entity
    Entity buildEntity(String guid);

    // 构建多个entity
    List<Entity> buildEntities(Collection<String> guids);

    Map<String, Entity> buildEntityMap(Collection<String> guids);

    // 构建从源 source --> dst 之间的关系
    default EntityRelation buildEntityRelation(Entity originEntity, Collection<Entity> dstEntityCollection, EntityRelationTypeEnum entityRelationType, DirectionEnum direction) {
        EntityRelation ret = new EntityRelation();
        for (Entity e : dstEntityCollection) {
            Relation relation = Relation
                    .of(originEntity.guid(), e.guid(), entityRelationType.name(), direction);

            ret.addRelation(relation);
            ret.addEntity(e);
        }

        ret.addEntity(originEntity);

        return ret;
    }

    String[] allIgnoreFieldArr = ImmutableList.<String>builder().addAll(BaseGraphDO.allFieldName())
            .add("guid")
            .add("typeCode")
            .add("json")
            .build().toArray(new String[]{});


}
