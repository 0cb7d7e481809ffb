/*
 * Removes a projection that has no marks but does have children, putting its child in its place.
 * when picks out such projections; then asks the parent to swap the projection for its child and
 * returns that child as the node now in that position.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

/**
 * 把空的投影删除（无Mark且有Child的）
 *
 */
@Component
public class ProjectAndMarkNullActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof ProjectionDataOpColl) {
            ProjectionDataOpColl dataOpColl = (ProjectionDataOpColl) dataColl;
            // Requiring children means that, when this check passed first, then has a child to
            // promote.
            if (CollectionUtils.isEmpty(dataOpColl.getMarks()) && CollectionUtils.isNotEmpty(dataOpColl.getChildren())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) dataColl;
        dataColl.getParent().modifyChild(projectionDataOpColl, projectionDataOpColl.getChild());
        return projectionDataOpColl.getChild();
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.PROJECT_NOT_MARK;
    }
}
