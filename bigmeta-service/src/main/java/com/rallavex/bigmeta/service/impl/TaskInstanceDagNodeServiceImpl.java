/*
 * Tracks which channels of a task instance's DAG node have finished, and marks the node successful
 * once all of them are in. finishChannels adds a channel number to the comma-separated finish list
 * on the row matching the node type and instance. It uses the list value it read as an
 * optimistic-lock condition and calls itself again when the update matches no row. When the count
 * of distinct channels equals channelCnt from the row's JSON config, the status moves from
 * PROCESSING to SUCCESS. loopForFindDagNodeStatus reads a node's status back as a
 * CheckDagNodeEnum.
 */
package com.rallavex.bigmeta.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.rallavex.bigmeta.dao.dataobj.airflow.TaskInstanceDagNodeDO;
import com.rallavex.bigmeta.dao.mapper.airflow.TaskInstanceDagNodeMapper;
import com.rallavex.bigmeta.graphservice.enums.CheckDagNodeEnum;
import com.rallavex.bigmeta.service.TaskInstanceDagNodeService;
import com.rallavex.bigmeta.service.dto.TaskInstanceDagNodeDTO;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 任务实例DAG图节点表(TaskInstanceDagNode)表服务实现类
 *
 **/
@Service
public class TaskInstanceDagNodeServiceImpl extends ServiceImpl<TaskInstanceDagNodeMapper, TaskInstanceDagNodeDO> implements
        TaskInstanceDagNodeService {

    /**
     * This mapper has the same type as the inherited baseMapper and is used here only for
     * selectOne.
     */
    @Autowired
    TaskInstanceDagNodeMapper taskInstanceDagNodeMapper;

    @Override
    public void finishChannels(String curChannelNum, String nodeType, String instanceId) {
        LambdaQueryWrapper<TaskInstanceDagNodeDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TaskInstanceDagNodeDO::getNodeType, nodeType);
        queryWrapper.eq(TaskInstanceDagNodeDO::getInstanceId, instanceId);
        // selectOne expects at most one row per node type and instance; if there is no row, the
        // call does nothing.
        TaskInstanceDagNodeDO taskInstanceDagNodeDo = taskInstanceDagNodeMapper.selectOne(queryWrapper);
        if (null != taskInstanceDagNodeDo) {
            // Once the node is SUCCESS, later channel reports leave the row unchanged.
            if (CheckDagNodeEnum.SUCCESS.toString().equalsIgnoreCase(taskInstanceDagNodeDo.getStatus())) {
                return;
            }
            String finishChannels = taskInstanceDagNodeDo.getFinishChannels();
            StringBuilder builder = null;
            // For example, a stored "1,2" plus channel 3 gives "1,2,3"; an empty or null list
            // gives just "3".
            if (StringUtils.isNotEmpty(finishChannels)) {
                builder = new StringBuilder(finishChannels).append(",").append(curChannelNum);
            } else {
                builder = new StringBuilder(curChannelNum);
            }

            String[] split = builder.toString().split(",");
            // Duplicates count once, so "1,2,2" gives two finished channels, although the written
            // value still keeps the duplicate.
            String[] res = Arrays.asList(split).stream().distinct().toArray(String[]::new);
            // The config must be a JSON object whose channelCnt value is a string that parses as
            // an integer.
            HashMap<String, String> configMap = JSON.parseObject(taskInstanceDagNodeDo.getConfig(),
                    new TypeReference<HashMap<String, String>>() {});
            LambdaUpdateWrapper<TaskInstanceDagNodeDO> updateWrapper = new LambdaUpdateWrapper<>();
            // Matching on the finish list that was read makes the update apply only if no other
            // writer changed that list in the meantime.
            updateWrapper.eq(TaskInstanceDagNodeDO::getNodeType, taskInstanceDagNodeDo.getNodeType())
                    .eq(TaskInstanceDagNodeDO::getInstanceId, taskInstanceDagNodeDo.getInstanceId())
                    .eq(TaskInstanceDagNodeDO::getFinishChannels, taskInstanceDagNodeDo.getFinishChannels())
                    .set(TaskInstanceDagNodeDO::getFinishChannels, builder.toString());

            // update returns false when no row matched; the recursive call rereads the row and
            // builds the list again.
            boolean update = update(updateWrapper);
            if (!update) {
                //递归再使用乐观锁做一轮
                finishChannels(curChannelNum, nodeType, instanceId);
            }
            // Example: with channelCnt "3" and distinct channels [1, 2, 3], the status update
            // below runs.
            if (Integer.parseInt(configMap.get("channelCnt")) == res.length) {
                LambdaUpdateWrapper<TaskInstanceDagNodeDO> wrapper = new LambdaUpdateWrapper<>();
                // Requiring PROCESSING means only a PROCESSING row moves to SUCCESS; rows in any
                // other status are left alone.
                wrapper.eq(TaskInstanceDagNodeDO::getNodeType, taskInstanceDagNodeDo.getNodeType())
                        .eq(TaskInstanceDagNodeDO::getInstanceId, taskInstanceDagNodeDo.getInstanceId())
                        .eq(TaskInstanceDagNodeDO::getStatus, CheckDagNodeEnum.PROCESSING.toString())
                        .set(TaskInstanceDagNodeDO::getStatus, CheckDagNodeEnum.SUCCESS.toString());
                update(wrapper);
            }
        }

    }

    @Override
    public TaskInstanceDagNodeDTO loopForFindDagNodeStatus(String instanceId, String sqlType) {
        LambdaQueryWrapper<TaskInstanceDagNodeDO> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(TaskInstanceDagNodeDO::getInstanceId, instanceId);
        queryWrapper.eq(TaskInstanceDagNodeDO::getNodeType, sqlType);
        // getOne expects at most one matching row. The stored status must spell an enum constant
        // name exactly, because valueOf is case-sensitive, unlike the equalsIgnoreCase check in
        // finishChannels.
        TaskInstanceDagNodeDO dagNodeDo = this.getOne(queryWrapper);
        return TaskInstanceDagNodeDTO.builder()
                .nodeType(dagNodeDo.getNodeType())
                .instanceId(dagNodeDo.getInstanceId())
                .status(CheckDagNodeEnum.valueOf(dagNodeDo.getStatus()))
                .build();
    }

}
