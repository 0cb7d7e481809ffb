/*
 * Runs the propagation step of a task flow: it takes the shared CommonTaskModel, records a
 * PROPAGATION_ING row, runs PropagateExecutor and leaves the GUIDs it returns for resampling in
 * the model's task context. When the model comes from a version change, the column's parent-entity
 * tags are grouped per entity and each group is propagated downward on its own, with the results
 * merged. Otherwise one tag source is built from the model's own classification result. Failures
 * are caught and stored as a second, PROPAGATION_FAILED row with the error message.
 */
package com.rallavex.bigmeta.mining.arrange;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.arrange.ArrangeTaskDO;
import com.rallavex.bigmeta.dao.mapper.rdms.ArrangeTaskMapper;
import com.rallavex.bigmeta.mining.enums.ClassificationTaskTypeEnum;
import com.rallavex.bigmeta.mining.enums.PropagateDirection;
import com.rallavex.bigmeta.mining.enums.TagType;
import com.rallavex.bigmeta.mining.enums.TaskStatusEnum;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.rallavex.bigmeta.mining.model.EntityTagSource;
import com.rallavex.bigmeta.mining.model.EntityTags;
import com.rallavex.bigmeta.mining.propagation.PropagateExecutor;
import com.rallavex.bigmeta.mining.propagation.config.PropagationProperties;
import com.rallavex.bigmeta.mining.propagation.tags.EntityTagsHelper;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.yomahub.liteflow.annotation.LiteflowComponent;
import com.yomahub.liteflow.core.NodeComponent;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Propagation Component
 *
 */
@LiteflowComponent("propagation_task")
public class PropagationTaskComponent extends NodeComponent {

    private static final Logger LOGGER = LoggerFactory.getLogger(PropagationTaskComponent.class);

    /**
     * Column config from these properties supplies the type code for every tag source, the default
     * direction of the direct path and the parent-tag lookup.
     */
    @Resource
    private PropagationProperties propagationProperties;

    @Resource
    private PropagateExecutor propagateExecutor;

    @Resource
    private EntityTagsHelper entityTagsHelper;

    @Resource
    private ArrangeTaskMapper arrangeTaskMapper;

    @Override
    public void process() throws Exception {
        CommonTaskModel commonTaskModel = this.getRequestData();
        try {
            commonTaskModel.setTaskType(ClassificationTaskTypeEnum.PROPAGATION_TASK);
            ArrangeTaskDO taskDO = buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.PROPAGATION_ING);
            // Inserted before propagation starts, so a row exists even if the executor throws; on
            // success this row is not updated and no finish row is added, only the model's status
            // changes.
            arrangeTaskMapper.insert(taskDO);
            Set<String> resamplingSet;
            // 执行传播
            if (BooleanUtils.isTrue(commonTaskModel.getFromVersionChange())) {
                // Reached only for an explicit true; isTrue treats a null flag as false, so null
                // takes the direct path.
                resamplingSet = runMultiPropagationTask(commonTaskModel);
            } else {
                EntityTagSource entityTagSource = taskModel2EntityTags(commonTaskModel);
                resamplingSet = propagateExecutor.execute(commonTaskModel.getTaskId(), entityTagSource);
            }

            commonTaskModel.setStatus(TaskStatusEnum.PROPAGATION_FINISH);
            Map<Object, Object> taskContext = commonTaskModel.getTaskContext();
            // A null context is replaced by a new map; an existing one is changed in place and set
            // back, so its other keys stay.
            if (taskContext == null) {
                taskContext = Maps.newHashMap();
            }
            taskContext.put("unknownGuidList", resamplingSet);
            commonTaskModel.setTaskContext(taskContext);
            LogUtils.info(LOGGER, "propagate task [{}] execute finished.", commonTaskModel.getTaskId());
        } catch (Exception e) {
            // The exception is not rethrown, so process returns normally and the failure shows
            // only in the model status and the FAILED row; an exception from the insert below does
            // escape.
            commonTaskModel.setStatus(TaskStatusEnum.PROPAGATION_FAILED);
            LogUtils.error(LOGGER, e, "propagate task [{}] execute error.", commonTaskModel.getTaskId());
            ArrangeTaskDO taskDO = buildArrangeTaskDO(commonTaskModel, TaskStatusEnum.PROPAGATION_FAILED);
            taskDO.setErrorMsg(e.getMessage());
            arrangeTaskMapper.insert(taskDO);
        }
    }

    /**
     * Builds an unsaved row for this component: classifyResult ["A","B"] becomes result "A,B", and
     * a null or empty list leaves result unset.
     */
    private ArrangeTaskDO buildArrangeTaskDO(CommonTaskModel commonTaskModel, TaskStatusEnum taskStatusEnum) {
        ArrangeTaskDO taskDO = new ArrangeTaskDO();
        taskDO.setTenantId(commonTaskModel.getTenantId());
        taskDO.setTaskType(ClassificationTaskTypeEnum.PROPAGATION_TASK.name());
        taskDO.setTaskStatus(taskStatusEnum.name());
        taskDO.setColGuid(commonTaskModel.getColumnGuid());
        taskDO.setColDataVersion(commonTaskModel.getColumnVersion());
        List<String> classifyResult = commonTaskModel.getClassifyResult();
        if (CollectionUtils.isNotEmpty(classifyResult)) {
            taskDO.setResult(String.join(",", classifyResult));
        }
        return taskDO;
    }

    /**
     * Returns the union of all groups' resample sets, or an empty set when the column has no
     * parent-entity tags; every group runs under the same task id.
     */
    private Set<String> runMultiPropagationTask(CommonTaskModel commonTaskModel) {
        String columnGuid = commonTaskModel.getColumnGuid();
        Long tenantId = commonTaskModel.getTenantId();
        // 获取父实体标签
        List<EntityTags> entityTagsList =
            entityTagsHelper.getParentEntityTags(columnGuid, tenantId, propagationProperties.getColumnConfig());
        if (CollectionUtils.isEmpty(entityTagsList)) {
            return Collections.emptySet();
        }

        // Every entry needs a non-null entity guid, since groupingBy rejects null keys; each group
        // becomes one tag source.
        Map<String, List<EntityTags>>
            entityTagsMap = entityTagsList.stream()
            .collect(Collectors.groupingBy(EntityTags::getEntityGuid, Collectors.toList()));
        Set<String> resamplingSet = Sets.newHashSet();
        for (Map.Entry<String, List<EntityTags>> entry : entityTagsMap.entrySet()) {
            List<EntityTags> tags = entry.getValue();
            if (CollectionUtils.isEmpty(tags)) {
                continue;
            }
            EntityTagSource tagSource = new EntityTagSource();
            // 子实体guid
            tagSource.setEntityGuid(entry.getKey());
            tagSource.setTenantId(tenantId);
            tagSource.setTypeCode(propagationProperties.getColumnConfig().getTypeCode());
            // 执行传播方向：向下传播
            tagSource.setDirection(PropagateDirection.DOWN);
            fillTagSource(tagSource, tags);

            // 执行传播
            Set<String> resampleSet = propagateExecutor.execute(commonTaskModel.getTaskId(), tagSource);
            if (CollectionUtils.isNotEmpty(resampleSet)) {
                resamplingSet.addAll(resampleSet);
            }
        }
        return resamplingSet;
    }

    /**
     * Tag type and meta version come from the first entry only; later entries' values are ignored.
     * Entries without a classification code are dropped, and for a repeated code the later tier
     * code wins, e.g. (C1,T1),(C1,T2) gives set {C1} and map {C1:T2}.
     */
    private void fillTagSource(EntityTagSource tagSource, List<EntityTags> entityTagsList) {
        // 继承父标签的版本号、标签类型
        Optional<EntityTags> optional = entityTagsList.stream().findFirst();
        if (optional.isPresent()) {
            EntityTags entityTags = optional.get();
            tagSource.setTagType(entityTags.getTagType());
            tagSource.setMetaVersion(entityTags.getMetaVersion());
        }

        Map<String, String> classifyTagsMap = Maps.newHashMap();
        Set<String> classifySet = Sets.newHashSet();
        for (EntityTags entityTags : entityTagsList) {
            String classification = entityTags.getClassificationCode();
            if (classification == null) {
                continue;
            }
            String tireCode = entityTags.getTierCode();
            classifySet.add(classification);
            classifyTagsMap.put(classification, tireCode);
        }
        tagSource.setClassifyList(classifySet);
        tagSource.setClassifyTireMap(classifyTagsMap);
    }

    /**
     * The column is the entity and its version the meta version, the tag type is fixed to
     * SAMPLE_IDENTIFIED, and no tier map is set.
     */
    private EntityTagSource taskModel2EntityTags(CommonTaskModel commonTaskModel) {
        EntityTagSource tagSource = new EntityTagSource();
        tagSource.setEntityGuid(commonTaskModel.getColumnGuid());
        tagSource.setMetaVersion(commonTaskModel.getColumnVersion());
        // 从配置文件中获取方向
        String defaultDirection = propagationProperties.getColumnConfig().getDefaultDirection();
        // The configured string must match a constant name exactly, case included; a mismatch or
        // null throws and ends in the catch of process.
        PropagateDirection direction = PropagateDirection.valueOf(defaultDirection);
        tagSource.setDirection(direction);
        tagSource.setTagType(TagType.SAMPLE_IDENTIFIED);
        tagSource.setTenantId(commonTaskModel.getTenantId());
        // 分类结果
        tagSource.setClassifyList(Sets.newHashSet(commonTaskModel.getClassifyResult()));
        tagSource.setTypeCode(propagationProperties.getColumnConfig().getTypeCode());
        return tagSource;
    }
}
