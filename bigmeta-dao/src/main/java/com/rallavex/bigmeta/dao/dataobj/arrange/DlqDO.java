/*
 * Maps one row of the bigmeta_dlq table, holding a message's type and topic and the total number
 * of retries it has had.
 */
package com.rallavex.bigmeta.dao.dataobj.arrange;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.io.Serializable;

@TableName(value = "bigmeta_dlq", autoResultMap = true)
@Data
@EqualsAndHashCode(callSuper = true)
public class DlqDO extends BaseDO implements Serializable{
    /**
     * Changing this value stops previously serialized instances from deserializing.
     */
    private static final long serialVersionUID = -6493848153328902508L;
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
