/*
 * Decides whether a table entity counts as temporary: a blank type or one listed in
 * TableType.TEMP_TABLE_TYPE_LIST matches at once, and any other type falls back to name checks on
 * the schema guid and the table name.
 */
package com.rallavex.bigmeta.biz.manager.rule;

import com.rallavex.bigmeta.convert.enums.TableType;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 默认的临时表匹配策略
 * 1、entity_table的type字段为空或属于临时表类型；
 * 2、entity_table的type字段不属于临时表类型时，按TMP命名判断（schema或表名）
 */
@Component
public class DefaultTempTableRule implements TempTableRule {

    @Override
    public boolean test(EntityTableDO entityTableDO) {
        String tableType = entityTableDO.getType();
        // 表类型为空直接返回true
        if (!StringUtils.isBlank(tableType) && !TableType.TEMP_TABLE_TYPE_LIST.contains(tableType)) {
            String tableName = entityTableDO.getName();
            if (StringUtils.isBlank(tableName)) {
                return false;
            }
            // 表类型不在临时表默认范围内，但属于temp开头的表
            String databaseSchemaGuid = entityTableDO.getDatabaseSchemaGuid();
            // A blank schema guid leaves only the table name check.
            if(StringUtils.isBlank(databaseSchemaGuid)){
                return tableName.startsWith("TMP");
            }
            // schema名称以TMP开头的库视为临时库
            if(databaseSchemaGuid.matches("^database.TMP.*")){
                // String.matches needs the whole guid to match and the dot accepts any character,
                // so a guid such as "database.TMP_ods" matches here.
                return true;
            }
            // The "TMP" prefix test is case-sensitive, so "tmp_orders" does not match.
            return tableName.startsWith("TMP");
        }
        return true;
    }
}
