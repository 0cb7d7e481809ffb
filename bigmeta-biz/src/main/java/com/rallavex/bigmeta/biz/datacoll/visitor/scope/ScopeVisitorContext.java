/*
 * Holds the full input table names for one resolution pass and resolves short table names against
 * them by suffix matching. Each answer is cached in tableGuidMap, so the same context passed down
 * the scope tree reuses earlier lookups.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ScopeVisitorContext {

    //输入表的完整表名列表，如 db.schema.table
    private final List<String> inputTableGuids;

    //key:简单表名  -> value : 完整表名  只生成过程可能会有重复计算，先简单实现
    private final Map<String,String> tableGuidMap;

    public ScopeVisitorContext(List<String> inputTableGuids){
        this.inputTableGuids = inputTableGuids;
        this.tableGuidMap = Maps.newHashMap();
    }

    /**
     * 通过 简单表名获取完整表名
     * @param tableGuid 简单表名
     * @return 完整表名，匹配不到时为 null
     */
    public String getTableFullGuid(String tableGuid){
        if(StringUtils.isBlank(tableGuid)){
            return null;
        }
        // A cached null or blank entry counts as a miss and is looked up again; the put below
        // stores the result even when it is null.
        String fullTableGuid = tableGuidMap.get(tableGuid);
        if(StringUtils.isBlank(fullTableGuid)){
            fullTableGuid = queryTableFullGuid(tableGuid);
        }
        tableGuidMap.put(tableGuid, fullTableGuid);
        return fullTableGuid;
    }


    //按后缀匹配输入表，匹配不到时去掉最前面一段再匹配
    private String queryTableFullGuid(String tableGuid){
        // Example: "t.x" against the input "db.s.t.x" gives buildCompareStr(2, [db, s, t, x]) =
        // "t.x", which equals the short name ignoring case, so it matches. When several inputs
        // match, the last one in the list wins because the loop does not stop.
        String[] simpleGuidArray = tableGuid.split("\\.");
        String result = null;
        for(String inputTable : inputTableGuids){
            String[] fullGuidArray = inputTable.split("\\.");
            if(simpleGuidArray.length > fullGuidArray.length){
                continue;
            }
            String compareStr = buildCompareStr(simpleGuidArray.length, fullGuidArray);
            if(!compareStr.equalsIgnoreCase(tableGuid)){
                continue;
            }
            result = inputTable;
        }

        // On no match the leading segment is dropped and the search retried, so "a.t.x" retries as
        // "t.x", then "t"; a single-segment name ends the recursion with null.
        if(null == result && simpleGuidArray.length > 1){
            result = queryTableFullGuid(buildNextQueryTableGuid(simpleGuidArray));
        }
        return result;
    }

    private String buildNextQueryTableGuid(String[] guidArray){
        StringBuilder stringBuilder = new StringBuilder();
        for(int i=1;i<guidArray.length;i++){
            stringBuilder.append(guidArray[i]).append(".");
        }
        // Removes the trailing dot; the caller only calls this for arrays of two or more segments,
        // so the builder is never empty here.
        return stringBuilder.substring(0, stringBuilder.length()-1);
    }

    private String buildCompareStr(int length, String[] fullGuidArray){

        int fullArrayLength = fullGuidArray.length;
        StringBuilder stringBuilder = new StringBuilder();
        // Joins the last length segments in their original order, so length 2 over [db, s, t]
        // gives "s.t"; the caller skips inputs shorter than length.
        for(int i=length;i>0;i--){
            stringBuilder.append(fullGuidArray[fullArrayLength - i]).append(".");
        }
        return stringBuilder.substring(0, stringBuilder.length()-1);
    }

    public List<String> getInputTableGuids() {
        return inputTableGuids;
    }


}
