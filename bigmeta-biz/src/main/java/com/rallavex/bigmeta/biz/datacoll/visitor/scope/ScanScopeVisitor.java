/*
 * Leaf visitor that maps a table-scan scope to a ConstDataOpColl naming the table's full
 * identifier, resolved from the short name through the shared ScopeVisitorContext. An unresolved
 * name yields null, which makes parent project and join visitors return null as well; a union
 * drops it unless it is the union's first child.
 */
package com.rallavex.bigmeta.biz.datacoll.visitor.scope;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.dataopcoll.ConstDataOpColl;
import com.rallavex.bigmeta.lineage.table.TableId;
import com.rallavex.bigmeta.parse.ast.scope.BaseScope;
import com.rallavex.bigmeta.parse.ast.scope.input.ScanScope;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScanScopeVisitor implements BaseScopeVisitor {

    private static final Logger log = LoggerFactory.getLogger(ScanScopeVisitor.class);

    @Override
    public BaseDataColl accept(BaseScope scope, ScopeVisitorContext context) {
        if (!(scope instanceof ScanScope) || null == context) {
            return null;
        }

        ScanScope scanScope = (ScanScope) scope;
        String tableGuid = scanScope.getTableGuid();

        //使用context翻译下tableGuid
        String fullTableGuid = context.getTableFullGuid(tableGuid);
        // getTableFullGuid returns null both for a blank short name and when no input table
        // matches; both cases are logged with the candidate list.
        if(StringUtils.isBlank(fullTableGuid)){
            log.warn("can not match full table guid, tableGuid:[{}], inputTableGuids:[{}]",  tableGuid, JSON.toJSONString(context.getInputTableGuids()));
            return null;
        }

        return new ConstDataOpColl(new TableId(fullTableGuid));
    }

    @Override
    public String acceptKey() {
        return ScanScope.class.getName();
    }
}
