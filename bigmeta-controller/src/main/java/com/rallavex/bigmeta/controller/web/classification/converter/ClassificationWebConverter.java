/*
 * Declares the conversions for classifications. A business ClassificationModel becomes a
 * ClassificationVO for responses, a stored ClassificationDO becomes the model, and a CreateRequest
 * becomes the model. DateFormatUtil is listed so that its named localDateTimeToLong method can
 * convert timestamps.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.biz.model.classification.ClassificationModel;
import com.rallavex.bigmeta.controller.web.classification.request.CreateRequest;
import com.rallavex.bigmeta.controller.web.classification.vo.ClassificationVO;
import com.rallavex.bigmeta.dao.dataobj.classification.ClassificationDO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring", uses = DateFormatUtil.class)
public interface ClassificationWebConverter {

    ClassificationWebConverter INSTANCE = Mappers.getMapper(ClassificationWebConverter.class);

    /**
     * The VO time fields have different names from the model's gmt fields, so they are mapped
     * explicitly. All other properties are matched by name.
     */
    @Mappings({
            @Mapping(target = "createTime", source = "gmtCreate", qualifiedByName = "localDateTimeToLong"),
            @Mapping(target = "updateTime", source = "gmtUpdate", qualifiedByName = "localDateTimeToLong")
    })
    ClassificationVO model2VO(ClassificationModel model);

    ClassificationModel do2Model(ClassificationDO classificationDO);

    ClassificationModel request2Model(CreateRequest request);

}
