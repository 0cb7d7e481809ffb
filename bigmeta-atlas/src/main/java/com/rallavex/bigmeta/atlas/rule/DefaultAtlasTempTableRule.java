package com.rallavex.bigmeta.atlas.rule;

import com.rallavex.bigmeta.atlas.model.TableAtlasModel;
import com.rallavex.bigmeta.common.enums.TableTypeEnum;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import org.springframework.stereotype.Component;

/**
 * 临时表规则
 */
@Component
public class DefaultAtlasTempTableRule implements AtlasTempTableRule {

    /**
     * 判断逻辑如下：
     * <pre>
     *      type 是临时表类型
     *      或
     *      name 以 tmp、TMP 开头
     *      或
     *      GUID = database.TMP%
     * </pre>
     * @param tableAtlasModel 表模型
     */
    @Override
    public boolean test(TableAtlasModel tableAtlasModel) {
        // The checks run in order and the first match returns true. A blank type, name or schema
        // GUID just skips its check.
        String tableType = tableAtlasModel.getType();
        // type 是临时表类型
        if (StringUtils.isNotBlank(tableType) && TableTypeEnum.TEMP_TABLE_TYPE_LIST.contains(tableType)) {
            return true;
        }
        // The prefix check is case-sensitive and only accepts "tmp" or "TMP", so a name like
        // "Tmp_x" does not match.
        String tableName = tableAtlasModel.getName();
        // name 以 tmp、TMP 开头
        if (StringUtils.isNotBlank(tableName) && (tableName.startsWith("tmp") || tableName.startsWith("TMP"))) {
            return true;
        }
        // String.matches must match the whole string and is case-sensitive. The '.' after
        // "database" is a regex wildcard, so any single character is accepted there.
        String databaseSchemaGuid = tableAtlasModel.getDatabaseSchemaGuid();
        // GUID = database.TMP%
        return StringUtils.isNotBlank(databaseSchemaGuid) && databaseSchemaGuid.matches("^database.TMP.*");
    }
}
