/*
 * Implements the classification conversions by copying properties one at a time, and each public
 * method returns null for null input. model2VO also converts the two timestamps through
 * DateFormatUtil. It builds the nested tier list with the two protected helpers, one for a single
 * TierModel and one for a list of them. do2Model carries the stored record's audit, tenant and
 * directory fields into the model. request2Model fills only what a create request supplies.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.biz.model.tier.TierModel;
import com.rallavex.bigmeta.controller.web.classification.request.CreateRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationTierVO;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationVO;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ClassificationWebConverterImpl implements ClassificationWebConverter {

    @Override
    public ClassificationVO model2VO(ClassificationModel model) {
        if ( model == null ) {
            return null;
        }

        ClassificationVO classificationVO = new ClassificationVO();

        // gmtCreate and gmtUpdate go through DateFormatUtil.localDateTimeToLong into createTime
        // and updateTime. This method never copies the model's time fields under their original
        // names.
        classificationVO.setCreateTime( DateFormatUtil.localDateTimeToLong( model.getGmtCreate() ) );
        classificationVO.setUpdateTime( DateFormatUtil.localDateTimeToLong( model.getGmtUpdate() ) );
        classificationVO.setId( model.getId() );
        classificationVO.setName( model.getName() );
        classificationVO.setCode( model.getCode() );
        classificationVO.setDescription( model.getDescription() );
        // Tiers are converted as a list, and a null list stays null rather than becoming empty.
        classificationVO.setTiers( tierModelListToClassificationTierVOList( model.getTiers() ) );
        classificationVO.setUpdateOperator( model.getUpdateOperator() );
        classificationVO.setConfigStatus( model.getConfigStatus() );

        return classificationVO;
    }

    @Override
    public ClassificationModel do2Model(ClassificationDO classificationDO) {
        if ( classificationDO == null ) {
            return null;
        }

        ClassificationModel classificationModel = new ClassificationModel();

        // Copies the audit fields, tenant id, code, name, description and directory id. This
        // method does not set the model's tiers or tier codes.
        classificationModel.setIsDeleted( classificationDO.getIsDeleted() );
        classificationModel.setId( classificationDO.getId() );
        classificationModel.setGmtDelete( classificationDO.getGmtDelete() );
        classificationModel.setGmtUpdate( classificationDO.getGmtUpdate() );
        classificationModel.setGmtCreate( classificationDO.getGmtCreate() );
        classificationModel.setDeleteOperator( classificationDO.getDeleteOperator() );
        classificationModel.setUpdateOperator( classificationDO.getUpdateOperator() );
        classificationModel.setCreateOperator( classificationDO.getCreateOperator() );
        classificationModel.setTenantId( classificationDO.getTenantId() );
        classificationModel.setCode( classificationDO.getCode() );
        classificationModel.setName( classificationDO.getName() );
        classificationModel.setDescription( classificationDO.getDescription() );
        classificationModel.setDirectoryId( classificationDO.getDirectoryId() );

        return classificationModel;
    }

    @Override
    public ClassificationModel request2Model(CreateRequest request) {
        if ( request == null ) {
            return null;
        }

        ClassificationModel classificationModel = new ClassificationModel();

        classificationModel.setCode( request.getCode() );
        classificationModel.setName( request.getName() );
        classificationModel.setDescription( request.getDescription() );
        classificationModel.setDirectoryId( request.getDirectoryId() );
        // The tier codes are copied into a new ArrayList, so later changes to the request's list
        // do not reach the model. A null list leaves the model's tierCodes unset.
        List<String> list = request.getTierCodes();
        if ( list != null ) {
            classificationModel.setTierCodes( new ArrayList<String>( list ) );
        }

        return classificationModel;
    }

    /**
     * Copies id, name, code, group code and group name of one tier; a null tier yields null.
     */
    protected ClassificationTierVO tierModelToClassificationTierVO(TierModel tierModel) {
        if ( tierModel == null ) {
            return null;
        }

        ClassificationTierVO classificationTierVO = new ClassificationTierVO();

        classificationTierVO.setId( tierModel.getId() );
        classificationTierVO.setName( tierModel.getName() );
        classificationTierVO.setCode( tierModel.getCode() );
        classificationTierVO.setGroupCode( tierModel.getGroupCode() );
        classificationTierVO.setGroupName( tierModel.getGroupName() );

        return classificationTierVO;
    }

    /**
     * Keeps order and size, because each element maps to exactly one VO. A null element becomes a
     * null entry instead of being skipped. Example: [tierA, null] gives [voA, null].
     */
    protected List<ClassificationTierVO> tierModelListToClassificationTierVOList(List<TierModel> list) {
        if ( list == null ) {
            return null;
        }

        List<ClassificationTierVO> list1 = new ArrayList<ClassificationTierVO>( list.size() );
        for ( TierModel tierModel : list ) {
            list1.add( tierModelToClassificationTierVO( tierModel ) );
        }

        return list1;
    }
}
