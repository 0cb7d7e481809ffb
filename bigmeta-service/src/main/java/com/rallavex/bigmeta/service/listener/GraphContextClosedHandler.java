/*
 * On Spring context shutdown, this moves every table-deletion entry still held in the shared
 * static map TableTypeProcessStrategyImpl.currentExecuteDeleteGuid back onto the Redis deque
 * graph_service_delete_table_queue_key, so that pending work is kept in Redis as well as in
 * memory.
 */
package com.rallavex.bigmeta.service.listener;

import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityTableDO;
import com.rallavex.bigmeta.service.strategy.typeprocess.TableTypeProcessStrategyImpl;

import javax.annotation.Resource;

import org.apache.commons.collections4.MapUtils;
import org.redisson.api.RDeque;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.stereotype.Component;

@Component
public class GraphContextClosedHandler implements ApplicationListener<ContextClosedEvent> {

    private static final Logger LOGGER = LoggerFactory.getLogger(GraphContextClosedHandler.class);

    @Resource
    RedissonClient redissonClient;

    @Override
    public void onApplicationEvent(ContextClosedEvent contextClosedEvent) {
        LogUtils.info(LOGGER, "detect kill command");
        // Nothing is written when the map is null or empty. Each value is pushed to the head, so
        // if keys iterate as a then b, the entry for b ends up first.
        if (MapUtils.isNotEmpty(TableTypeProcessStrategyImpl.currentExecuteDeleteGuid)) {
            RDeque<EntityTableDO> deque = redissonClient.getDeque("graph_service_delete_table_queue_key");
            for (String tableGuid : TableTypeProcessStrategyImpl.currentExecuteDeleteGuid.keySet()) {
                deque.offerFirst(TableTypeProcessStrategyImpl.currentExecuteDeleteGuid.get(tableGuid));
            }
        }
    }
}
