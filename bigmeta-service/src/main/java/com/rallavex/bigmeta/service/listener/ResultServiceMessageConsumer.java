/*
 * Consumes result messages that carry a list of result-data uuids and loads each referenced
 * ResultDataDTO. Each result's JSON array is expanded into EntityDataModel records marked as
 * complete updates, which are saved through IngestionSavingService.saveMetaWorkflow. Unlike the
 * collected-metadata consumer, it acknowledges the Kafka offset as soon as the message arrives,
 * before parsing. After that it catches and logs every parsing or saving failure instead of
 * rethrowing, so a failed message is not handed back to the binder. A traceId for each message is
 * kept in MDC, replaced by the message uuid when present, and cleared in the finally block of the
 * save step.
 */
package com.rallavex.bigmeta.service.listener;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.trace.TraceIdGenerator;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.graphservice.model.EntityDataModel;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.ResultDataService;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.dto.ResultDataDTO;
import com.rallavex.bigmeta.service.dto.ResultDataMessage;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class ResultServiceMessageConsumer {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResultServiceMessageConsumer.class);

    @Resource
    IngestionSavingService ingestionSavingService;

    @Resource
    ResultDataService resultDataService;

    private static final String DLT = ".DLT";

    /**
     * Spring Cloud Stream binds this functional bean by its name, collectResultHandle.
     */
    @Bean
    public Consumer<Message<String>> collectResultHandle() {
        return this::doResultMessageProcess;
    }

    private void doResultMessageProcess(Message<String> msg) {
        long start = System.currentTimeMillis();
        // step 一 应答
        String traceId = TraceIdGenerator.generate();
        MDC.put("traceId", traceId);
        String payload = msg.getPayload();
        // Only an empty or null payload is dropped here. A whitespace-only payload goes on to
        // parsing, unlike the isBlank check in the other consumer.
        if (StringUtils.isEmpty(payload)) {
            return;
        }
        MessageHeaders headers = msg.getHeaders();
        Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
        assert acknowledgment != null;
        // Because the offset is acknowledged first, later failures cannot leave it uncommitted for
        // redelivery; they are only logged.
        acknowledgment.acknowledge();

        ResultDataMessage message = null;
        MetaSavingDTO metaSavingDTO = null;
        try {
            // step 二 解析ResultDataMessage与构造函数参数
            message = JsonObjectUtil.toObject(payload, ResultDataMessage.class);
            assert message != null;
            // Header fields are copied first. The content list of uuids is then resolved into
            // entity models and set as the DTO's content.
            metaSavingDTO = buildMetaSavingDTO(message);
            List<EntityDataModel> entityDataModels = buildEntityDataModel(message.getContent(), message.getTenantId());
            metaSavingDTO.setContent(entityDataModels);
        } catch (Exception e) {
            LogUtils.error(LOGGER,e,  "Handle collectResultHandle message catch format exception, msg:{} ", msg);
            // Format and result-lookup failures end processing with only a log entry, since the
            // message is already acknowledged.
            return;
        }

        String uuid = metaSavingDTO.getUuid();
        if (StringUtils.isNotBlank(uuid)) {
            MDC.put("traceId", uuid);
        }
        if (LOGGER.isInfoEnabled()) {
            LogUtils.info(LOGGER,"collectResultHandle  handler content is {}", msg);
        }

        try {
            MetaSavingContext metaSavingContext = new MetaSavingContext();
            metaSavingContext.setMetaSavingDTO(metaSavingDTO);
            metaSavingContext.setTenantId(metaSavingDTO.getTenantId());
            ingestionSavingService.saveMetaWorkflow(metaSavingContext);
        } catch (BigMetaException e) {
            // MESSAGE_SKIP is logged as a warning. A BigMetaException with any other code is logged
            // as an error.
            if (e.getErrorCode().getCode().equals(LakeErrorCode.MESSAGE_SKIP.getCode())) {
                LogUtils.warn(LOGGER, "finally skip message, kafka offset:{}", headers.get("kafka_offset"));
            } else {
                // The db uuid placeholder in this log line is filled with message.getContent(),
                // the list of result uuids.
                LogUtils.error(LOGGER, e, "Handle collectResultHandle message catch exception, db uuid {}, kafka offset:{}", message.getContent(), headers.get("kafka_offset"));
            }
        } catch (Exception e) {
            LogUtils.error(LOGGER,e, "Handle collectResultHandle message catch exception, db uuid {}, kafka offset:{}", message.getContent(), headers.get("kafka_offset"));
        } finally {
            LogUtils.info(LOGGER,"collectResultHandle content end, cost {} ms", System.currentTimeMillis() - start);
            MDC.remove("traceId");
        }
    }

    /**
     * Copies the message metadata fields one by one and leaves content for buildEntityDataModel to
     * fill.
     */
    private MetaSavingDTO buildMetaSavingDTO(ResultDataMessage message) {
        MetaSavingDTO metaSavingDTO = new MetaSavingDTO();
        metaSavingDTO.setUuid(message.getUuid());
        metaSavingDTO.setTaskType(message.getTaskType());
        metaSavingDTO.setInstanceId(message.getInstanceId());
        metaSavingDTO.setContentType(message.getContentType());
        metaSavingDTO.setStartTime(message.getStartTime());
        metaSavingDTO.setEndTime(message.getEndTime());
        metaSavingDTO.setTenantId(message.getTenantId());
        return metaSavingDTO;
    }

    /**
     * Builds one EntityDataModel for each element of each result's content array, in uuid order
     * and then array order. For uuids [u1, u2] whose contents hold 2 and 3 elements, five models
     * result, and the first two carry u1's typeCode and erType. Each element is cast to
     * ObjectNode, so a non-object element throws ClassCastException, which doResultMessageProcess
     * catches as a format error.
     */
    private List<EntityDataModel> buildEntityDataModel(List<String> uuidList, Long tenantId) {
        List<EntityDataModel> entityDataModels = new ArrayList<>();
        for (String uuid : uuidList) {
            ResultDataDTO resultDataDTO = resultDataService.getResultDataByUuid(uuid, tenantId);

            ArrayNode content = resultDataDTO.getContent();
            for (JsonNode jsonNode : content) {
                EntityDataModel entityDataModel = new EntityDataModel();
                entityDataModel.setTypeCode(resultDataDTO.getTypeCode());
                entityDataModel.setErType(resultDataDTO.getErType());
                // Every model is marked as an update of complete data, whatever the fields of the
                // result itself.
                entityDataModel.setOperateType("update");
                entityDataModel.setIsCompleteData(true);
                entityDataModel.setData((ObjectNode) jsonNode);
                entityDataModels.add(entityDataModel);
            }
        }
        return entityDataModels;
    }

}
