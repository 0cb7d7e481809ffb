/*
 * Consumes collected-metadata messages from a Kafka-backed Spring Cloud Stream function binding
 * and saves them through IngestionSavingService. The payload is parsed as a MetaSaveRequest and
 * converted to a MetaSavingDTO. That DTO is wrapped with its tenant id in a MetaSavingContext and
 * passed to saveMetaWorkflow. The offset is acknowledged manually, only after a successful save or
 * a MESSAGE_SKIP error; every other failure is rethrown without acknowledgment. A traceId placed
 * in MDC for each message is removed in the finally block of the save step.
 */
package com.rallavex.bigmeta.service.listener;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.LakeErrorCode;
import com.rallavex.bigmeta.common.trace.TraceIdGenerator;
import com.rallavex.bigmeta.common.util.JsonObjectUtil;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.service.IngestionSavingService;
import com.rallavex.bigmeta.service.dto.MetaSaveRequest;
import com.rallavex.bigmeta.service.dto.MetaSavingDTO;
import com.rallavex.bigmeta.service.strategy.MetaSavingContext;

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
public class GraphServiceMessageConsumer {
    private static final Logger LOGGER = LoggerFactory.getLogger(GraphServiceMessageConsumer.class);
    @Resource
    IngestionSavingService ingestionSavingService;
    private static final String DLT = ".DLT";


    /**
     * Exposes the handler as a functional bean, which Spring Cloud Stream binds by its bean name,
     * collectMetaHandle.
     */
    @Bean
    public Consumer<Message<String>> collectMetaHandle() {
        return this::doCollectMessageProcess;
    }

    private void doCollectMessageProcess(Message<String> msg) {
        /* 收到消息 */
        long startTime = System.currentTimeMillis();
        // A fresh trace id tags the logs until the message uuid, when present, replaces it below.
        String traceId = TraceIdGenerator.generate();
        MDC.put("traceId", traceId);
        String payload = msg.getPayload();
        // Blank payloads return before the acknowledgment is read or used.
        if (StringUtils.isBlank(payload)) {
            return;
        }
        MessageHeaders headers = msg.getHeaders();
        Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
        assert acknowledgment != null;

        MetaSavingDTO metaSavingDTO = null;
        try {
            MetaSaveRequest metaSaveRequest = JSON.parseObject(payload, MetaSaveRequest.class);
            metaSavingDTO = JsonObjectUtil.toObject(metaSaveRequest, MetaSavingDTO.class);
        } catch (Exception e) {
            LogUtils.error(LOGGER, e,  "Handle collectMetaHandle message catch format exception, msg:{} ", msg);
            // Parse and conversion errors are rethrown unacknowledged, unlike the result consumer,
            // which logs them and drops the message.
            throw e;
        }

        // A null DTO returns without acknowledging the message.
        if (metaSavingDTO == null) {
            return;
        }

        String messageUuid = metaSavingDTO.getUuid();
        if (StringUtils.isNotBlank(messageUuid)) {
            MDC.put("traceId", messageUuid);
        }
        if (LOGGER.isInfoEnabled()) {
            LogUtils.info(LOGGER,"collectMetaHandle  handler content is {}", msg);
        }

        try {
            MetaSavingContext metaSavingContext = new MetaSavingContext();
            metaSavingContext.setMetaSavingDTO(metaSavingDTO);
            metaSavingContext.setTenantId(metaSavingDTO.getTenantId());
            ingestionSavingService.saveMetaWorkflow(metaSavingContext);
            // The acknowledgment comes only after saveMetaWorkflow returns, so a save that throws
            // leaves the offset uncommitted.
            acknowledgment.acknowledge();
        } catch (BigMetaException e) {
            // MESSAGE_SKIP marks a message to be dropped, so it is acknowledged and not rethrown;
            // any other error code falls through to the rethrow.
            if (e.getErrorCode().getCode().equals(LakeErrorCode.MESSAGE_SKIP.getCode())) {
                LogUtils.warn(LOGGER, "finally skip message, kafka offset:{}", headers.get("kafka_offset"));
                acknowledgment.acknowledge();
                return;
            }
            throw e;
        } catch (Exception e) {
            LogUtils.error(LOGGER,e, "Handle collectMetaHandle message catch exception, message uuid {}, kafka offset:{}", messageUuid, headers.get("kafka_offset"));
            throw e;
        } finally {
            LogUtils.info(LOGGER,"collectMetaHandle handler content end , cost {} ms", System.currentTimeMillis() - startTime);
            MDC.remove("traceId");
        }
    }

}
