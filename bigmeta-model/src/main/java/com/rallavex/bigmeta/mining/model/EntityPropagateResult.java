/*
 * Carries the result of propagating tags from one source entity in a given direction, keeping a
 * tag set per entity guid and a string list per classification code. Its lookup methods read those
 * two maps and return null when the map is unset or has no entry, so callers must check for null.
 * getTiresByClassification joins the list with commas, so ["a","b"] becomes "a,b".
 */
package com.rallavex.bigmeta.mining.model;

import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.enums.TagType;
import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.Set;

@Data
public class EntityPropagateResult {

    private String sourceGuid;
    private String typeCode;
    private TagType sourceTagType;
    private PropagateDirection direction;
    private Long tenantId;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean isRevised;
    private Map<String, List<String>> classifyTiresMap;
    private Map<String, Set<String>> entityTagsMap;

    /**
     * 根据 guid 获取标签集合
     * @param guid 实体guid
     * @return 标签集合
     */
    public Set<String> getTagsByGuid(String guid) {
        if (entityTagsMap == null) {
            return null;
        }
        return entityTagsMap.get(guid);
    }

    /**
     * 根据 分类编码 获取树形列表
     * @param classificationCode 分类编码
     * @return 树形列表
     */
    public List<String> getTireListByClassification(String classificationCode) {
        if (classifyTiresMap == null) {
            return null;
        }
        return classifyTiresMap.get(classificationCode);
    }

    /**
     * 根据 分类编码 获取树形编码（逗号分隔）
     * @param classificationCode 分类编码
     * @return 树形编码
     */
    public String getTiresByClassification(String classificationCode) {
        if (classifyTiresMap == null) {
            return null;
        }
        List<String> tireList = classifyTiresMap.get(classificationCode);
        // An empty list is treated like a missing one and gives null rather than an empty string.
        if(tireList==null||tireList.isEmpty()){
            return null;
        } else {
            return String.join(",", tireList);
        }
    }

}
