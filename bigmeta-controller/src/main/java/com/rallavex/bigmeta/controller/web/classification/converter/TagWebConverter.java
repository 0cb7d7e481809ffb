/*
 * Declares the MapStruct mapping from TagMetrics to TagMetricsVO, usable as a Spring bean or
 * through the static INSTANCE.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.controller.web.classification.vo.TagMetricsVO;
import com.rallavex.bigmeta.service.utils.DateFormatUtil;
import com.rallavex.bigmeta.tag.TagMetrics;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

@Mapper(componentModel = "spring", uses = DateFormatUtil.class)
public interface TagWebConverter {
    /**
     * Mappers.getMapper instantiates the class named after this interface with an Impl suffix, for
     * callers outside Spring injection.
     */
    TagWebConverter INSTANCE = Mappers.getMapper(TagWebConverter.class);

    TagMetricsVO tagMetrics2VO(TagMetrics metrics);
}
