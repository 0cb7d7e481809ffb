/*
 * Returns tag metrics for the session's tenant, each turned into a TagMetricsVO in the order
 * TagManager returns them.
 */
package com.rallavex.bigmeta.controller.web.classification;

import com.rallavex.bigmeta.biz.manager.TagManager;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.classification.converter.TagWebConverter;
import com.rallavex.bigmeta.controller.web.classification.vo.TagMetricsVO;
import com.rallavex.bigmeta.tag.TagMetrics;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("tag")
public class TagController {

  @Resource
  private TagManager tagManager;

  @GetMapping("/queryTagMetrics")
  public List<TagMetricsVO> queryTagMetrics() {
    // The tenant comes only from the session; the endpoint takes no parameters.
    List<TagMetrics> tagMetricsList = tagManager.queryTagMetrics(SessionUtil.getTenantId());
    // An empty metrics list gives an empty JSON array.
    return tagMetricsList.stream().map(TagWebConverter.INSTANCE::tagMetrics2VO).collect(Collectors.toList());
  }

}
