/*
 * Reacts to metadata version-change messages for column entities. handler builds a CommonTaskModel
 * from each message and passes it to versionChangeHandle, which reads the version diff. Added
 * fields trigger immediate ingestion through PipelineService. A change under "/caliberFunction"
 * runs label propagation synchronously through PropagationHandler, with fromDlt passed through. A
 * change under "/name" triggers ingestion only when no sample-data record exists for the column's
 * tenant, guid and version. Failures become VERSION_CHANGE_HANDLER_ERROR, and handler then
 * republishes the message to the version-change ".DLT" topic or rethrows when the batch came from
 * that topic.
 */
package com.rallavex.bigmeta.mining.arrange.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.SampleDataDO;
import com.rallavex.bigmeta.graphservice.model.VersionChangeModel;
import com.rallavex.bigmeta.ingestion.apis.PipelineService;
import com.rallavex.bigmeta.metalake.model.MetaVersionDiffModel;
import com.rallavex.bigmeta.mining.arrange.Executor;
import com.rallavex.bigmeta.mining.arrange.listener.MessageProducer;
import com.rallavex.bigmeta.mining.model.CommonTaskModel;
import com.rallavex.bigmeta.service.SampleDataService;
import com.rallavex.bigmeta.service.req.SampleDataRequest;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @description: 处理schema变更或者内容变更的逻辑
 **/
@Service
public class VersionChangeHandler implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(VersionChangeHandler.class);

    private static final Logger MESSAGE_LOGGER = LoggerFactory.getLogger("KafkaMessageContent");
    /**
     * Keys of the diff's differ map that this handler reacts to.
     */
    public static final String CALIBER = "/caliberFunction";
    public static final String NAME = "/name";
    /**
     * Compared ignoring case with the message's typeCode, so it matches the same values as the
     * COLUMN enum name.
     */
    public static final String COLUMN = "column";
    @Autowired
    private PipelineService pipelineService;
    @Autowired
    private PropagationHandler propagationHandler;
    @Autowired
    private MessageProducer messageProducer;
    @Autowired
    private SampleDataService sampleDataService;

    /**
     * 消息处理
     *
     * @param messageContent messageContent
     */
    @Override
    public void handler(List<String> messageContent, Boolean fromDlt) {
        if (CollectionUtils.isEmpty(messageContent)) {
            return;
        }
        if (MESSAGE_LOGGER.isInfoEnabled()) {
            LogUtils.info(MESSAGE_LOGGER, "Received schema change message is {} ", JSON.toJSONString(messageContent));
        }
        for (String message : messageContent) {
            try {
                VersionChangeModel versionChangeModel = JSON.parseObject(message, VersionChangeModel.class);
                // Only column entities with a diff go on. A null typeCode is skipped as well.
                if (Objects.isNull(versionChangeModel) ||
                        Objects.isNull(versionChangeModel.getMetaVersionDiffModel()) ||
                        !StringUtils.equalsIgnoreCase(GuidUtils.DbEntityTypeEnum.COLUMN.name(), versionChangeModel.getTypeCode())) {
                    LogUtils.info(LOGGER, "Transfer messageContent to a null model");
                    continue;
                }
                String guid = versionChangeModel.getGuid();
                CommonTaskModel taskModel = new CommonTaskModel();
                taskModel.setColumnGuid(guid);
                taskModel.setColumnVersion(versionChangeModel.getVersion());
                taskModel.setTenantId(versionChangeModel.getTenantId());
                taskModel.setFromVersionChange(Boolean.TRUE);
                // fromDlt is forwarded so that a nested propagation failure also throws, instead
                // of dead-lettering, for a batch from the dead-letter topic.
                versionChangeHandle(versionChangeModel, taskModel, fromDlt);
            } catch (Exception e) {
                // This catches parse errors and the VERSION_CHANGE_HANDLER_ERROR thrown by
                // versionChangeHandle, including failures from PropagationHandler when fromDlt is
                // true.
                LogUtils.error(LOGGER, e, "Version change handler catch exception!message is {}", message);
                if (Boolean.TRUE.equals(fromDlt)) {
                    throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED);
                } else {
                    messageProducer.sendMessage("bigmeta-version-change-topic.DLT", message);
                }
            }
        }
    }

    private void versionChangeHandle(VersionChangeModel versionChangeModel, CommonTaskModel commonTaskModel, Boolean fromDlt) {
        MetaVersionDiffModel metaVersionDiffModel = versionChangeModel.getMetaVersionDiffModel();
        if (null == metaVersionDiffModel) {
            return;
        }
        try {
            // Ingestion for added fields runs before the differ checks. A message with both
            // additions and a name change can therefore request ingestion twice.
            Map<String, Object> add = metaVersionDiffModel.getAdd();
            // 如果字段发生新增，则立即触发数据采集
            if (Objects.nonNull(add) && !add.isEmpty()) {
                if (StringUtils.isBlank(versionChangeModel.getTypeCode()) || !StringUtils.equalsIgnoreCase(GuidUtils.DbEntityTypeEnum.COLUMN.name(), versionChangeModel.getTypeCode().toUpperCase(Locale.ROOT))) {
                    // Returning here also skips the caliber and name checks below.
                    return;
                }
                // Uses the guid and version that handler copied into the task, which are the same
                // values the message carries.
                pipelineService.immediateIngestion(commonTaskModel.getColumnGuid(), GuidUtils.DbEntityTypeEnum.COLUMN, versionChangeModel.getTenantId(), commonTaskModel.getColumnVersion());
            }
            Map<String, MetaVersionDiffModel.Differ> differ = metaVersionDiffModel.getDiffer();
            if (null == differ || differ.isEmpty()) {
                return;
            }
            // The differ map is keyed by path-like strings, so only an exact "/caliberFunction"
            // key triggers propagation.
            MetaVersionDiffModel.Differ caliber = differ.get(CALIBER);
            // 计算口径发生变化时进行标签传播
            if (Objects.nonNull(caliber)) {
                if (COLUMN.equalsIgnoreCase(versionChangeModel.getTypeCode())) {
                    // The task is serialized so PropagationHandler can parse it like a queued
                    // message. It runs in this thread, so its exceptions surface in the catch
                    // below.
                    propagationHandler.handler(Lists.newArrayList(JSON.toJSONString(commonTaskModel)), fromDlt);
                }
            }
            // 字段名称发生变化时检查采样记录是否存在，不存在则进行数据采集
            MetaVersionDiffModel.Differ name = differ.get(NAME);
            if (Objects.isNull(name)) {
                return;
            }
            // A target value that is not a String raises ClassCastException, which the catch below
            // turns into VERSION_CHANGE_HANDLER_ERROR.
            String targetValue = (String) name.getTargetValue();
            if (StringUtils.isBlank(versionChangeModel.getTypeCode()) || !StringUtils.equalsIgnoreCase(GuidUtils.DbEntityTypeEnum.COLUMN.name(), versionChangeModel.getTypeCode().toUpperCase(Locale.ROOT))) {
                // 此处需要判断 是字段类型
                return;
            }
            SampleDataRequest request = new SampleDataRequest();
            request.setTenantId(versionChangeModel.getTenantId());
            request.setColumnVersion(versionChangeModel.getVersion());
            request.setColumnGuid(versionChangeModel.getGuid());
            // A null result means no sampled record exists yet for this tenant, column and
            // version.
            SampleDataDO sampleDataDO = sampleDataService.selectSampleData(request);
            if (Objects.isNull(sampleDataDO)) {
                pipelineService.immediateIngestion(versionChangeModel.getGuid(), GuidUtils.DbEntityTypeEnum.COLUMN, versionChangeModel.getTenantId(), versionChangeModel.getVersion());
            }
        } catch (Exception e) {
            LogUtils.error(LOGGER, "Version change catch exception,guid is {}, versionChangeModel is {}",
                    commonTaskModel, JSON.toJSONString(versionChangeModel), e);
            // The original exception is kept as the cause. handler then dead-letters the whole
            // message or rethrows, depending on fromDlt.
            throw new BigMetaException(MiningErrorCode.VERSION_CHANGE_HANDLER_ERROR, e);
        }
    }

}
