/*
 * Decides which tables and columns count as temporary. Table models are loaded through
 * TableAtlasRepository for the caller's tenant and checked against every injected
 * AtlasTempTableRule, and a table is temporary as soon as any one rule accepts it. takeColumnWhile
 * maps columns to their tables through GuidUtil, then reuses takeTableWhile to decide which
 * columns to keep.
 */
package com.rallavex.bigmeta.atlas.rule;

import com.rallavex.bigmeta.atlas.model.TableAtlasModel;
import com.rallavex.bigmeta.atlas.repository.TableAtlasRepository;
import com.rallavex.bigmeta.base.Guid;
import com.rallavex.bigmeta.base.Guids;
import com.rallavex.bigmeta.base.TenantId;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.SystemErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtil;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.springframework.stereotype.Component;

@Component
public class AtlasTempTableRuleChain {

    /**
     * Spring injects every AtlasTempTableRule bean here. Both test and takeTableWhile combine the
     * rules as a logical OR, so bean order never changes a result.
     */
    @Resource
    private List<AtlasTempTableRule> atlasTempTableRuleList;

    @Resource
    private TableAtlasRepository tableAtlasRepository;


    /**
     * A table that cannot be found is never temporary. Otherwise at least one rule must flag it; with
     * an empty rule list anyMatch gives false.
     */
    public boolean test(Long tenantId, String tableGuid) {
        TableAtlasModel tableAtlasModel = tableAtlasRepository.findOne(new Guid(new TenantId(tenantId), tableGuid));
        if (null == tableAtlasModel) {
            return false;
        }
        return atlasTempTableRuleList.stream().anyMatch(tempTableRule -> tempTableRule.test(tableAtlasModel));
    }


    /**
     * The result is the loaded table GUIDs minus the GUIDs of tables that no rule accepts, and
     * requested GUIDs the repository does not return are left out. Example: tmp_a and orders load
     * and only tmp_a matches, so orders is removed and only tmp_a's GUID is returned.
     */
    public Set<String> takeTableWhile(TempTableRuleRequest request) {
        if (null == request) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }
        Map<String, TableAtlasModel> tableAtlasModelMap = tableAtlasRepository.findAll(new Guids(new TenantId(request.getTenantId()), request.getGuidCollection()));
        if (MapUtils.isEmpty(tableAtlasModelMap)) {
            return Collections.emptySet();
        }
        // A separate mutable list is needed because the rule loop below deletes entries from it.
        List<TableAtlasModel> tableAtlasModelList = Lists.newArrayList(tableAtlasModelMap.values());

        Set<String> result = Sets.newHashSet();

        // 找到所有表 GUID
        for (TableAtlasModel tableAtlasModel : tableAtlasModelList) {
            if (StringUtils.isBlank(tableAtlasModel.getGuid())) {
                continue;
            }
            result.add(tableAtlasModel.getGuid());
        }

        // 过滤掉所有的临时表
        atlasTempTableRuleList.forEach(tableAtlasModelList::removeIf);

        // 剩下的非临时表从结果中移除，结果只保留临时表
        for (TableAtlasModel tableAtlasModel : tableAtlasModelList) {
            result.remove(tableAtlasModel.getGuid());
        }

        return result;
    }


    public Set<String> takeColumnWhile(TempTableRuleRequest request) {
        if (null == request) {
            throw new BigMetaException(SystemErrorCode.PARAMS_CHECK_ERROR_1);
        }

        // Column GUIDs that yield no table GUID are skipped. If none yields one, the empty set
        // makes the TempTableRuleRequest built for takeTableWhile throw PARAMS_CHECK_ERROR_1.
        Set<String> tableGuidSet = Sets.newHashSet();
        // 先找到 表 GUID 集合
        for (String columnGuid : request.getGuidCollection()) {
            String tableGuid = GuidUtil.parseTableGuidByColumnGuid(columnGuid);
            if (StringUtils.isBlank(tableGuid)) {
                continue;
            }
            tableGuidSet.add(tableGuid);
        }

        // 查询表，过滤出临时表
        Set<String> tempTableGuidSet = takeTableWhile(new TempTableRuleRequest(request.getTenantId(), tableGuidSet));

        Set<String> result = Sets.newHashSet();

        // 列 GUID集合
        for (String columnGuid : request.getGuidCollection()) {
            // The table GUID is parsed again for each column, so every input column is kept or
            // dropped according to its own table. Duplicate column GUIDs collapse into one entry
            // in the result set.
            String tableGuid = GuidUtil.parseTableGuidByColumnGuid(columnGuid);
            if (StringUtils.isBlank(tableGuid)) {
                continue;
            }
            if (!tempTableGuidSet.contains(tableGuid)) {
                continue;
            }
            // 找到列 GUID
            result.add(columnGuid);
        }

        return result;
    }

}
