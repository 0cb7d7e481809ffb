package com.rallavex.bigmeta.dao.dataobj.arrange;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 死信历史: a dead-letter message kept after it left bigmeta_dlq.
 */
@TableName(value = "bigmeta_dlq_history", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class DlqHistoryDO extends BaseDO {
    /**
     * 消息类型，MM任务类型
     */
    private String messageType;
    /**
     * 消息topic
     */
    private String messageTopic;
    /**
     * 重试总次数
     */
    private Integer retryTimes;
}
