/*
 * Receives messages for four kinds of mining work (classification, propagation, data
 * classification change and version change) and passes each payload to its matching handler, with
 * one consumer bean for the main topic and one for the dead-letter topic of each kind. Each bean
 * is a Consumer of Spring messages that reads the Kafka Acknowledgment from the
 * kafka_acknowledgment header and acknowledges by hand. Every consumer returns early on an empty
 * or blank payload without acknowledging it. Main-topic consumers acknowledge in a finally block,
 * so a message is acknowledged whether its handling succeeds or fails. The classification and
 * propagation consumers hand their work to the shared classificationExecutor pool, while the other
 * two run their handlers on the calling thread. The data classification, propagation and version
 * change dead-letter consumers call their handlers with the flag true and acknowledge only after
 * the handler returns.
 */
package com.rallavex.bigmeta.mining.arrange.listener;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;
import com.rallavex.bigmeta.common.trace.TraceIdGenerator;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.mining.arrange.impl.ClassificationHandler;
import com.rallavex.bigmeta.mining.arrange.impl.PropagationHandler;
import com.rallavex.bigmeta.mining.arrange.impl.VersionChangeHandler;
import com.rallavex.bigmeta.mining.classification.loader.DataClassificationChangeHandler;
import com.google.common.collect.Lists;
import com.yomahub.liteflow.core.FlowExecutor;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.kafka.support.Acknowledgment;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageHeaders;
import org.springframework.stereotype.Component;

@Component
public class MessageConsumer {

    /**
     * Named logger that receives raw message content, kept apart from LOGGER, which records errors
     * and the version change and dead-letter traces.
     */
    private static final Logger KAFKA_LOGGER = LoggerFactory.getLogger("KafkaMessageContent");

    private static final Logger LOGGER = LoggerFactory.getLogger(MessageConsumer.class);

    @Resource
    private FlowExecutor         flowExecutor;
    @Autowired
    private ClassificationHandler classificationHandler;
    @Autowired
    private PropagationHandler propagationHandler;
    @Autowired
    private VersionChangeHandler versionChangeHandler;
    @Autowired
    private DataClassificationChangeHandler dataClassificationChangeHandler;
    /**
     * Shared pool on which the classification and propagation consumers run their handlers;
     * submission returns at once, so those listeners acknowledge before the handler finishes.
     */
    @Resource
    private ThreadPoolExecutor classificationExecutor;


    @Bean
    public Consumer<Message<List<String>>> classificationHandle() {
        // The trace id is created once, when the bean is built, and captured by the lambda, so
        // every batch this consumer handles is logged under the same id; this put only affects the
        // thread that builds the bean.
        String traceId = TraceIdGenerator.generate();
        MDC.put("traceId", traceId);
        return batchMsg -> {
            // Set again on the listener thread, since MDC values are held per thread.
            MDC.put("traceId", traceId);
            List<String> payload = batchMsg.getPayload();
            // An empty batch returns before the acknowledgment is read, so it is not acknowledged.
            if (CollectionUtils.isEmpty(payload)) {
                return;
            }
            MessageHeaders headers = batchMsg.getHeaders();
            Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
            // The assert is only checked when the JVM runs with assertions enabled.
            assert acknowledgment != null;
            try {
                if (CollectionUtils.isEmpty(payload)) {
                    if (KAFKA_LOGGER.isInfoEnabled()) {
                        LogUtils.info(KAFKA_LOGGER, "Payload is empty and batchMsg is {}", JSON.toJSONString(batchMsg));
                    }
                    acknowledgment.acknowledge();
                }
                // The handler runs on a pool thread, so the trace id is put into that thread's MDC
                // and removed in finally to keep it out of the next task the pooled thread runs.
                classificationExecutor.execute(() -> {
                    try{
                        MDC.put("traceId", traceId);
                        classificationHandler.handler(payload, false);
                    } finally {
                        MDC.remove("traceId");
                    }
                });
            } catch (Exception e) {
                // Reached when submission fails, for example if the pool rejects the task; the
                // batch is still acknowledged below and is not redelivered.
                LogUtils.error(LOGGER, "submit classification handler exception,batchMsg is {}", JSON.toJSONString(batchMsg),e);
            } finally {
                // Acknowledges once submission has returned or failed, not after the handler
                // finishes, so a failure inside the pooled task does not bring the batch back.
                acknowledgment.acknowledge();
                MDC.remove("traceId");
            }
        };
    }

    @Bean
    public Consumer<Message<String>> propagationHandle() {
        return msg -> {
            String payload = msg.getPayload();
            // A blank payload returns without being acknowledged.
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (KAFKA_LOGGER.isInfoEnabled()) {
                LogUtils.info(KAFKA_LOGGER, "propagation content is {}", payload);
            }
            MessageHeaders headers = msg.getHeaders();
            Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
            assert acknowledgment != null;
            try {
                // The single payload is wrapped in a one-element list because the handlers take a
                // list; unlike the classification consumer, no trace id is put on the pool thread.
                classificationExecutor.execute(() -> {
                    propagationHandler.handler(Lists.newArrayList(payload), false);
                });
            } catch (Exception e) {
                LogUtils.error(LOGGER, "submit propagation handler exception,batchMsg is {}", JSON.toJSONString(msg),e);
            } finally {
                acknowledgment.acknowledge();
            }
        };
    }

    @Bean
    public Consumer<Message<String>> dataClassificationChangedHandle() {
        return msg->{
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (KAFKA_LOGGER.isInfoEnabled()) {
                LogUtils.info(KAFKA_LOGGER, "dataClassificationChangedHandle content is: {}", payload);
            }
            MessageHeaders headers = msg.getHeaders();
            Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
            assert acknowledgment != null;
            try {
                // Runs on the listener thread, so the acknowledgment in finally comes after the
                // handler returns or throws; a failure is logged and the message is still
                // acknowledged.
                dataClassificationChangeHandler.handler(Lists.newArrayList(payload), false);
            } catch (Exception e) {
                LogUtils.error(LOGGER, "submit propagation handler exception,batchMsg is {}", JSON.toJSONString(msg),e);
            } finally {
                acknowledgment.acknowledge();
            }
        };
    }

    @Bean
    public Consumer<Message<String>> versionChangeHandle() {
        return msg -> {
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (LOGGER.isInfoEnabled()) {
                // Logs the whole Message, headers included, through the class logger rather than
                // KAFKA_LOGGER.
                LogUtils.info(LOGGER, "version change handler content is {}", msg);
            }
            MessageHeaders headers = msg.getHeaders();
            Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
            assert acknowledgment != null;
            try {
                // Synchronous like the data classification consumer; the main-topic call passes
                // false, while the matching dead-letter consumer passes true.
                versionChangeHandler.handler(Lists.newArrayList(payload), false);
            } catch (Exception e) {
                LogUtils.error(LOGGER, "version change handler catch exception as payload is {}", payload,e);
            } finally {
                acknowledgment.acknowledge();
            }
        };
    }

    @Bean
    public Consumer<Message<String>> classificationDlqHandle() {
        return msg -> {
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            // Dead-letter messages are only acknowledged, not reprocessed
            if(StringUtils.isNotBlank(payload)){
                MessageHeaders headers = msg.getHeaders();
                Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
                assert acknowledgment != null;
                acknowledgment.acknowledge();
                return;
            }
            if (LOGGER.isInfoEnabled()) {
                LogUtils.info(LOGGER, "classification dlq handler content is {}", msg);
            }
            MessageHeaders headers = msg.getHeaders();
            Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
            assert acknowledgment != null;
            try {
                classificationHandler.handler(Lists.newArrayList(payload), true);
                acknowledgment.acknowledge();
            } catch (Exception e) {
                LogUtils.error(LOGGER, "Handle dlq message catch exception,topic is sample data and message is {}", msg, e);
                throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
            }
        };
    }

    @Bean
    public Consumer<Message<String>> dataClassificationChangedDlqHandle() {
        return msg -> {
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (LOGGER.isInfoEnabled()) {
                LogUtils.info(LOGGER, "data classification changed dlq handler content is {}", msg);
            }
            try {
                MessageHeaders headers = msg.getHeaders();
                Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
                assert acknowledgment != null;
                // The acknowledgment follows the handler call inside the try, so it is reached
                // only if the handler returns normally.
                dataClassificationChangeHandler.handler(Lists.newArrayList(payload), true);
                acknowledgment.acknowledge();
            } catch (Exception e) {
                // On failure the message stays unacknowledged and the exception is rethrown.
                LogUtils.error(LOGGER, "Handle dlq message catch exception,topic is data classification changed and message is {}", msg, e);
                throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
            }
        };
    }

    @Bean
    public Consumer<Message<String>> propagationDlqHandler() {
        // Same pattern as the data classification DLQ handler: acknowledge only on success; on
        // failure log and rethrow, leaving it unacknowledged.
        return msg -> {
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (LOGGER.isInfoEnabled()) {
                LogUtils.info(LOGGER, "propagation dlq handler content is {}", msg);
            }
            try {
                MessageHeaders headers = msg.getHeaders();
                Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
                assert acknowledgment != null;
                propagationHandler.handler(Lists.newArrayList(payload), true);
                acknowledgment.acknowledge();
            } catch (Exception e) {
                LogUtils.error(LOGGER, "Handle propagation dlq message catch exception,topic is propagation and message is {}", msg, e);
                // Wrapping the cause in BigMetaException with TASK_EXECUTE_FAILED lets the failure
                // propagate out of the consumer, unlike the main-topic consumers, which log and
                // acknowledge.
                throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
            }
        };
    }

    @Bean
    public Consumer<Message<String>> versionChangeDlqHandler() {
        return msg -> {
            String payload = msg.getPayload();
            if(StringUtils.isBlank(payload)) {
                return;
            }
            if (LOGGER.isInfoEnabled()) {
                LogUtils.info(LOGGER, "version change dlq handler content is {}", msg);
            }
            try {
                MessageHeaders headers = msg.getHeaders();
                Acknowledgment acknowledgment = headers.get("kafka_acknowledgment", Acknowledgment.class);
                assert acknowledgment != null;
                versionChangeHandler.handler(Lists.newArrayList(payload), true);
                acknowledgment.acknowledge();
            } catch (Exception e) {
                LogUtils.error(LOGGER, "Handle version change dlq message catch exception,topic is propagation and message is {}", msg, e);
                throw new BigMetaException(MiningErrorCode.TASK_EXECUTE_FAILED, e);
            }
        };
    }
}
