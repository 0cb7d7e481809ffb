/*
 * Consumes classification change messages. Each string in the batch is parsed as JSON into a
 * DataClassificationMessage, and its id is passed to ClassificationCache.refreshById, which
 * re-reads that row and either replaces or evicts the cached entry. The fromDlt flag is not
 * consulted.
 */
package com.rallavex.bigmeta.mining.classification.loader;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.mining.arrange.Executor;
import com.rallavex.bigmeta.mining.classification.dataclassification.DataClassificationMessage;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 分类规则消息处理者
 *
 */
@Component
public class DataClassificationChangeHandler implements Executor {

    private static final Logger log = LoggerFactory.getLogger(DataClassificationChangeHandler.class);

    @Autowired
    private ClassificationCache classificationCache;

    @Override
    public void handler(List<String> messageContent, Boolean fromDlt) {
        LogUtils.info(log, "receive data classification message,content is:{}", messageContent);
        // Messages are handled in list order. A parse or refresh exception leaves the loop, so
        // later messages in the same batch are not applied.
        for (String message : messageContent) {

            DataClassificationMessage dataClassificationMessage = JSON.parseObject(message, DataClassificationMessage.class);

            // 不区分增删改, 全部按id从数据库刷新
            classificationCache.refreshById(dataClassificationMessage.getId());
        }
    }
}
