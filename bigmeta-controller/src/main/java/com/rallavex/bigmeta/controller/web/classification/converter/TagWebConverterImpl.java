/*
 * Maps TagMetrics to TagMetricsVO by hand, copying tag code, tag name and count and returning null
 * for null input. Its @Component annotation registers it as a Spring bean wherever TagWebConverter
 * is injected.
 */
package com.rallavex.bigmeta.controller.web.classification.converter;

import com.rallavex.bigmeta.controller.web.classification.vo.TagMetricsVO;
import com.rallavex.bigmeta.tag.TagMetrics;

import org.springframework.stereotype.Component;

@Component
public class TagWebConverterImpl implements TagWebConverter{
    @Override
    public TagMetricsVO tagMetrics2VO(TagMetrics metrics) {
        if ( metrics == null ) {
            return null;
        }

        TagMetricsVO tagMetricsVO = new TagMetricsVO();

        tagMetricsVO.setTagCode( metrics.getTagCode() );
        tagMetricsVO.setTagName( metrics.getTagName() );
        tagMetricsVO.setCount( metrics.getCount() );

        return tagMetricsVO;
    }
}
