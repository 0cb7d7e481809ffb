/*
 * Unwraps any projection that carries marks. when accepts a ProjectionDataOpColl with a non-empty
 * mark list, and then has the parent replace the projection with its child and returns that child.
 * If this rule is applied to a projection under a selection before ProjectAndSelectActionRule is,
 * the marks are dropped without being compared.
 */
package com.rallavex.bigmeta.biz.datacoll.alu;

import com.rallavex.bigmeta.datacoll.BaseDataColl;
import com.rallavex.bigmeta.datacoll.DataOpCollActionRuleType;
import com.rallavex.bigmeta.datacoll.dataopcoll.ProjectionDataOpColl;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

@Component
public class ProjectStandardActionRule implements DataOpCollActionRule {

    @Override
    public boolean when(BaseDataColl dataColl) {
        if (dataColl instanceof ProjectionDataOpColl) {
            ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) dataColl;
            if (CollectionUtils.isNotEmpty(projectionDataOpColl.getMarks())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public BaseDataColl then(BaseDataColl dataColl) {
        ProjectionDataOpColl projectionDataOpColl = (ProjectionDataOpColl) dataColl;
        projectionDataOpColl.getParent().modifyChild(projectionDataOpColl, projectionDataOpColl.getChild());
        return projectionDataOpColl.getChild();
    }

    @Override
    public DataOpCollActionRuleType getType() {
        return DataOpCollActionRuleType.PROJECT_STANDARD;
    }
}
