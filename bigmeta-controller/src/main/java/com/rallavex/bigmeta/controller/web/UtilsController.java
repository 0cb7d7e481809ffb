/*
 * Groups maintenance endpoints under /utils. One returns decompressed ingestion data by id, and
 * one runs a tag-propagation pass under a fresh random task id. cleanBadCase starts a background
 * cleanup of Sql entities whose guid begins with task.gs. The cleanup pages through those rows 20
 * at a time in id order and gives each row to a shared 20-thread pool that deletes its Process
 * children. It waits on a CountDownLatch for the whole page, then removes only the Sql rows whose
 * children were deleted without error. The last id of each page becomes the lower bound for the
 * next query.
 */
package com.rallavex.bigmeta.controller.web;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.util.LogUtils;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseRelationVertexDO;
import com.rallavex.bigmeta.dao.dataobj.graphservice.EntityDefaultDO;
import com.rallavex.bigmeta.dao.mapper.rdms.EntityDefaultMapper;
import com.rallavex.bigmeta.mining.model.EntityTagSource;
import com.rallavex.bigmeta.mining.propagation.PropagateExecutor;
import com.rallavex.bigmeta.service.IngestionDataService;
import com.rallavex.bigmeta.service.strategy.typeprocess.DefaultTypeProcessStrategyImpl;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/utils")
public class UtilsController {
    private static final Logger log = LoggerFactory.getLogger(UtilsController.class);

    private static final Logger LOGGER = LoggerFactory.getLogger(UtilsController.class);

    @Resource
    private PropagateExecutor propagateExecutor;

    @Resource
    private IngestionDataService ingestionDataService;

    @Resource
    EntityDefaultMapper entityDefaultMapper;

    @Resource(name = "defaultTypeProcessStrategyImpl")
    DefaultTypeProcessStrategyImpl defaultTypeProcessStrategy;

    @GetMapping("/ingestion/decompress/{id}")
    public ResponseEntity<?> decompressIngestion(@PathVariable("id") Long ingestionDataId) {
        // Whatever the service returns is sent back with status 200 through ResponseEntity.ok.
        return ResponseEntity.ok(ingestionDataService.queryDecompressData(ingestionDataId));
    }

    @PostMapping("/propagation")
    public String testPropagation(@RequestBody EntityTagSource tagSource) {
        assert tagSource != null;
        // Each call gets a new random UUID as its task id, so separate runs can be told apart.
        String taskId = UUID.randomUUID().toString();
        return JSON.toJSONString(propagateExecutor.execute(taskId, tagSource));
    }

    /**
     * 后台线程执行：
     * 1. 分批查询guid以task.gs开头的Sql实体；
     * 2. 删除Sql实体和关联的Caliber
     */
    @GetMapping("/cleanBadCase")
    public String cleanBadCase() {
       // The cleanup runs on a new plain thread so the HTTP call returns "ok" at once; the
       // cleanup's outcome shows only in the logs.
       Thread thread = new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   // Throwable is caught so that any failure, Errors included, is logged through
                   // LogUtils rather than left to the thread's default handler.
                   deleteSql();
               } catch (Throwable e) {
                   LogUtils.error(LOGGER, e, "cleanBadCase errror");
               }
           }
       });
       thread.start();
       return "ok";
    }

    /**
     * Shared by every cleanup run: 20 fixed threads and a queue bounded at 200 tasks. A single
     * page submits at most 20 tasks.
     */
    private ThreadPoolExecutor poolExecutor = new ThreadPoolExecutor(20, 20, 100L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(200));

    /**
     * Deletes the Process children of one Sql row and records whether that failed. It always
     * counts down the shared latch so the page loop waiting in deleteSql can continue.
     */
    class ProcessExecutor implements Runnable {

        private CountDownLatch latch;

        private EntityDefaultDO sqlDO;

        /**
         * Written on a pool thread and read by the page thread only after latch.await has
         * returned.
         */
        private volatile boolean failed;

        public ProcessExecutor(CountDownLatch latch, EntityDefaultDO sqlDO) {
            this.latch = latch;
            this.sqlDO = sqlDO;
        }

        @Override
        public void run() {
            try{
                // 删除caliber
                deleteCaliber(sqlDO.getGuid());
            } catch (Throwable throwable) {
                failed = true;
                LogUtils.error(LOGGER, throwable, "ProcessExecutor exception,sqlDO{}", JSON.toJSONString(sqlDO));
            } finally {
                // Placed in finally so the latch still reaches zero when deletion throws;
                // otherwise latch.await in deleteSql would wait forever.
                latch.countDown();
            }
        }
    }

    private void deleteSql() {
        // Scanning starts just above this fixed id; rows with an id at or below it are never
        // visited.
        Long idStart = 347319L;
        LogUtils.info(LOGGER, "cleanBadCase start idStart:{}", idStart);
        LambdaQueryWrapper<EntityDefaultDO> wrapper = newWrapper(idStart);
        List<EntityDefaultDO> list = entityDefaultMapper.selectList(wrapper);
        long count = 0;
        CountDownLatch latch = null;
        // The loop ends when a page query returns no rows.
        while (CollectionUtils.isNotEmpty(list)) {
            //  1. 先删除sql下的caliber 2.然后删除自己
            latch = new CountDownLatch(list.size());
            List<ProcessExecutor> executors = new ArrayList<>();
            for (EntityDefaultDO sqlDO : list) {
                ProcessExecutor executor = new ProcessExecutor(latch, sqlDO);
                executors.add(executor);
                poolExecutor.execute(executor);
                // Rows arrive in ascending id order, so after the loop idStart holds the page's
                // largest id. For example, ids 347320 to 347339 leave 347339 as the bound for the
                // next query.
                idStart = sqlDO.getId();
            }
            try {
                // Blocks until every task of the page has counted down, so the failed flags read
                // next are final.
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // 3. 删除Sql, 硬删除
            List<EntityDefaultDO> cleaned = executors.stream().filter(p -> !p.failed).map(p -> p.sqlDO).collect(Collectors.toList());
            List<String> sqlGuids = cleaned.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toList());
            LogUtils.info(LOGGER, "cleanBadCase deleteSql sqlGuids:{}", sqlGuids);
            List<Long> sqlIds = cleaned.stream().map(BaseGraphDO::getId).collect(Collectors.toList());
            LogUtils.info(LOGGER, "cleanBadCase deleteSql sqlIds:{}", sqlIds);
            // Skipping an empty list avoids calling both delete methods with no guids or ids.
            if (!cleaned.isEmpty()) {
                // Graph vertices are removed first, then the database rows for the same entities.
                defaultTypeProcessStrategy.batchVertexGraphDelete("Sql", sqlGuids);
                entityDefaultMapper.physicsDeleteByIdList(sqlIds);
            }
            // count includes every row of the page, failed ones too.
            count += list.size();
            LogUtils.info(LOGGER, "cleanBadCase endId:{}, count:{}", idStart, count);
            LogUtils.info(LOGGER, "cleanBadCase sqlGuids:{}", sqlGuids);
            // The next page starts after this page's largest id whatever the outcome, so failed
            // rows are not queried again in this run.
            wrapper = newWrapper(idStart);
            list = entityDefaultMapper.selectList(wrapper);
        }
        LogUtils.info(LOGGER, "cleanBadCase success endId:{}, count:{}", idStart, count);
    }

    /**
     * Builds the page query: id greater than idStart, typeCode Sql, and guid starting with task.gs
     * (likeRight puts % only on the right). Results are sorted ascending by id and capped at 20
     * rows by the SQL fragment appended through last.
     */
    private LambdaQueryWrapper<EntityDefaultDO> newWrapper(Long idStart) {
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        wrapper.gt(EntityDefaultDO::getId, idStart);
        wrapper.eq(EntityDefaultDO::getTypeCode, "Sql");
        wrapper.likeRight(EntityDefaultDO::getGuid, "task.gs");
        wrapper.orderByAsc(EntityDefaultDO::getId);
        wrapper.last(" limit 20");
        return wrapper;
    }

    private void deleteCaliber(String sqlGuid) {

        // 1. 查出sql下的Caliber
        LambdaQueryWrapper<EntityDefaultDO> wrapper = Wrappers.lambdaQuery();
        // Children are Process rows found purely by a guid-prefix match on the Sql guid. No row
        // limit is applied, so all matches are loaded at once.
        wrapper.eq(EntityDefaultDO::getTypeCode, "Process");
        wrapper.likeRight(EntityDefaultDO::getGuid, sqlGuid);
        List<EntityDefaultDO> list = entityDefaultMapper.selectList(wrapper);
        // Having no children is not an error: the method returns normally, so the Sql row still
        // counts as cleaned.
        if (CollectionUtils.isEmpty(list)) {
            LogUtils.info(LOGGER, "cleanBadCase deleteCaliber list is empty, sqlGuid:{}", sqlGuid);
            return;
        }

        // 2. Caliber硬删除
        List<String> caliberGuids = list.stream().map(BaseRelationVertexDO::getGuid).collect(Collectors.toList());
        LogUtils.info(LOGGER, "cleanBadCase deleteCaliber caliberGuids:{}", caliberGuids);
        // As with Sql rows, graph vertices go first and the physical rows after. An exception from
        // either step marks the Sql row as failed in ProcessExecutor.
        defaultTypeProcessStrategy.batchVertexGraphDelete("Process", caliberGuids);
        List<Long> caliberIds = list.stream().map(BaseGraphDO::getId).collect(Collectors.toList());
        LogUtils.info(LOGGER, "cleanBadCase deleteCaliber caliberIds:{}", caliberIds);
        entityDefaultMapper.physicsDeleteByIdList(caliberIds);
    }
}
