/*
 * Publishes fixed sample messages through Spring Cloud Stream's StreamBridge when either of two
 * GET endpoints is hit. One endpoint sends to a sample-data topic, the other to a propagation
 * topic. The StreamBridge is injected through the constructor and shared by both methods. Each
 * call sends one hard-coded JSON string and returns nothing, so the caller gets no confirmation of
 * delivery.
 */
package com.rallavex.bigmeta.controller.web;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.stream.function.StreamBridge;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/kafka")
public class KafkaProducerController {
    private static final Logger LOGGER = LoggerFactory.getLogger(KafkaProducerController.class);

    /**
     * Final and set once in the constructor, so both endpoints use the same bridge instance.
     */
    private final StreamBridge streamBridge;

    public KafkaProducerController(StreamBridge streamBridge) {
        this.streamBridge = streamBridge;
    }

    /**
     * Producer the message to the topic
     */
    @GetMapping("/producer/sample")
    public void producerSampleMessage() {
        String topic = "bigmeta-sample-data-topic";
        // The payload is a literal JSON envelope whose content field nests a column reference made
        // of columnGuid and columnVersion. It is identical on every call.
        String content = "{\"uuid\":\"c816e44a-f6cd-48b2-83f4-9a1972727f23\",\"taskType\":\"database\",\"sourceType\":\"hive\",\"taskName\":\"local_hive\",\"instanceId\":\"local_hive_2022-07-20 11:59:00.507972\",\"contentType\":\"sampledata\",\"startTime\":1658289540508,\"endTime\":1658289541261,\"tenantId\":12345,\"content\":{\"columnGuid\":\"database.local_hive.default.default.sample_user_partition.sku_test_ds1\",\"columnVersion\":318}}";
        // StreamBridge.send treats the topic string as the binding or destination name for this
        // message.
        streamBridge.send(topic, content);

    }

    @GetMapping("/producer/propagation")
    public void producerPropagationMessage() {
        String topic = "bigmeta-propagation-data-topicdemo050";
        // Uses the same column GUID and version as the sample message, but as a flat record
        // carrying a classification result and an empty samplingDataList.
        String content = "{\"classifyResult\":\"IDCARD_UNIT_TEST8\",\"columnDesc\":\"这是一个测试的sku,sku_test\",\"columnGuid\":\"database.local_hive.default.default.sample_user_partition.sku_test_ds1\",\"columnName\":\"sku_test_ds1\",\"columnType\":\"varchar(255)\",\"columnVersion\":318,\"samplingDataList\":[],\"taskId\":\"c816e44a-f6cd-48b2-83f4-9a1972727f23\",\"taskType\":\"SAMPLING_TASK\",\"tenantId\":12345}";
        streamBridge.send(topic, content);
    }

}
