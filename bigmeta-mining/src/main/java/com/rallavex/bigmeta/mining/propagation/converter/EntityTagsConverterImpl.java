/*
 * Converts EntityTags to EntityTagsDO and back, one object or a whole list at a time. Each
 * single-object method returns null for null input and otherwise copies fields one by one. The
 * list methods walk the input in order and delegate to the single-object methods, so a null
 * element becomes a null entry. Model to DO turns TagType values into integer codes through two
 * private helpers, and DO to model ends by calling the interface's convertTagTypeEnums hook to
 * rebuild those enums.
 */
package com.rallavex.bigmeta.mining.propagation.converter;

import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTagsDO;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.model.EntityTags;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class EntityTagsConverterImpl implements EntityTagsConverter {

    public EntityTagsDO mapEntityTags2DO(EntityTags entityTags) {
        if ( entityTags == null ) {
            return null;
        }

        EntityTagsDO entityTagsDO = new EntityTagsDO();

        entityTagsDO.setGuid( entityTags.getEntityGuid() );
        // The helper yields null when tagType is unset, so the DO column stays null instead of
        // failing on getCode.
        entityTagsDO.setTagType( entityTagsTagTypeCode( entityTags ) );
        entityTagsDO.setSourceTagType( entityTagsSourceTagTypeCode( entityTags ) );
        entityTagsDO.setId( entityTags.getId() );
        entityTagsDO.setTenantId( entityTags.getTenantId() );
        entityTagsDO.setTypeCode( entityTags.getTypeCode() );
        entityTagsDO.setClassificationCode( entityTags.getClassificationCode() );
        entityTagsDO.setTierCode( entityTags.getTierCode() );
        entityTagsDO.setSourceGuid( entityTags.getSourceGuid() );
        entityTagsDO.setParentGuid( entityTags.getParentGuid() );
        entityTagsDO.setChildGuid( entityTags.getChildGuid() );
        entityTagsDO.setTagTime( entityTags.getTagTime() );
        entityTagsDO.setIsRevised( entityTags.getIsRevised() );
        entityTagsDO.setMetaVersion( entityTags.getMetaVersion() );

        return entityTagsDO;
    }

    @Override
    public EntityTags mapEntityDoTags2Model(EntityTagsDO entityTagsDO) {
        if ( entityTagsDO == null ) {
            return null;
        }

        EntityTags entityTags = new EntityTags();

        // Only guid is renamed here; tagType and sourceTagType are left to convertTagTypeEnums
        // below.
        entityTags.setEntityGuid( entityTagsDO.getGuid() );
        entityTags.setId( entityTagsDO.getId() );
        entityTags.setTypeCode( entityTagsDO.getTypeCode() );
        entityTags.setClassificationCode( entityTagsDO.getClassificationCode() );
        entityTags.setTierCode( entityTagsDO.getTierCode() );
        entityTags.setSourceGuid( entityTagsDO.getSourceGuid() );
        entityTags.setParentGuid( entityTagsDO.getParentGuid() );
        entityTags.setChildGuid( entityTagsDO.getChildGuid() );
        entityTags.setTagTime( entityTagsDO.getTagTime() );
        entityTags.setMetaVersion( entityTagsDO.getMetaVersion() );
        entityTags.setIsRevised( entityTagsDO.getIsRevised() );
        entityTags.setTenantId( entityTagsDO.getTenantId() );
        // This runs last and only sets the two enum fields, so the copied values are untouched;
        // for example, a stored tagType of 1 becomes TagType.values()[1].
        convertTagTypeEnums( entityTags, entityTagsDO );

        return entityTags;
    }

    public List<EntityTagsDO> entityTagsList2DoList(List<EntityTags> entityTagsList) {
        if ( entityTagsList == null ) {
            return null;
        }

        // The list is presized to the input length; an empty input yields an empty list, not null.
        List<EntityTagsDO> list = new ArrayList<EntityTagsDO>( entityTagsList.size() );
        for ( EntityTags entityTags : entityTagsList ) {
            list.add( mapEntityTags2DO( entityTags ) );
        }

        return list;
    }

    /**
     * This is the reverse of entityTagsList2DoList; each element passes through
     * mapEntityDoTags2Model, so the enum hook runs once per item.
     */
    public List<EntityTags> entityTagsDO2ModelList(List<EntityTagsDO> entityTagsDOList) {
        if ( entityTagsDOList == null ) {
            return null;
        }

        List<EntityTags> list = new ArrayList<EntityTags>( entityTagsDOList.size() );
        for ( EntityTagsDO entityTagsDO : entityTagsDOList ) {
            list.add( mapEntityDoTags2Model( entityTagsDO ) );
        }

        return list;
    }

    /**
     * getCode is unboxed into an int and boxed back, so once tagType is present the result is
     * never null.
     */
    private Integer entityTagsTagTypeCode(EntityTags entityTags) {
        if ( entityTags == null ) {
            return null;
        }
        TagType tagType = entityTags.getTagType();
        if ( tagType == null ) {
            return null;
        }
        int code = tagType.getCode();
        return code;
    }

    /**
     * The same null chain as the tagType helper, applied to sourceTagType.
     */
    private Integer entityTagsSourceTagTypeCode(EntityTags entityTags) {
        if ( entityTags == null ) {
            return null;
        }
        TagType sourceTagType = entityTags.getSourceTagType();
        if ( sourceTagType == null ) {
            return null;
        }
        int code = sourceTagType.getCode();
        return code;
    }

}
