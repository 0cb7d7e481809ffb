/*
 * Filters candidate process guids down to those that can be compressed. It loads the matching
 * process entities for the default tenant, drops every entity that any injected
 * ProcessCompressRule accepts, and treats the entities left over as not compressible. The result
 * is the candidate set minus those leftover guids.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.graphservice.enums.TagTypeEnum;
import com.rallavex.bigmeta.service.EntityDefaultService;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 过程实体表压缩处理链
 */
@Component
public class ProcessCompressRuleChain {

    @Autowired
    private List<ProcessCompressRule> processCompressRuleList;

    @Autowired
    private EntityDefaultService entityDefaultService;

    /**
     * 过程实体压缩策略rule chain
     *
     * @param candidateProcessCollection 候选压缩的过程实体
     * @return 返回压缩后的过程实体
     */
    public Set<String> takeWhile(Collection<String> candidateProcessCollection) {
        if (CollectionUtils.isEmpty(candidateProcessCollection)) {
            return Collections.emptySet();
        }
        // 批量查询指代实体
        List<EntityDefaultDO> processEntityList = entityDefaultService.selectEntityDefaultList(TenantId.DEFAULT_TENANT_ID,
                TagTypeEnum.PROCESS.getCode(), new ArrayList<>(candidateProcessCollection));
        if (CollectionUtils.isEmpty(processEntityList)) {
            return Collections.emptySet();
        }
        // Each rule removes the entities it accepts, so one matching rule is enough and later
        // rules only see what earlier ones kept.
        for (ProcessCompressRule rule : processCompressRuleList) {
            processEntityList.removeIf(rule);
        }
        Set<String> remainKeys = Sets.newHashSet();
        for (EntityDefaultDO entityDefaultDO : processEntityList) {
            remainKeys.add(entityDefaultDO.getGuid());
        }
        // Because the result is built by subtracting from the candidates, a guid the query did not
        // return counts as compressible, whereas an empty query result above returns an empty set.
        Set<String> result = Sets.newHashSet(candidateProcessCollection);
        result.removeAll(remainKeys);
        return result;
    }
}
