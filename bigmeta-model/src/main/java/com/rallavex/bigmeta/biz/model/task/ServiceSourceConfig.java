package com.rallavex.bigmeta.biz.model.task;

import com.alibaba.fastjson.annotation.JSONType;
import com.rallavex.bigmeta.biz.model.task.database.DatabaseServiceSourceConfig;
import com.rallavex.bigmeta.biz.model.task.message.MessagingServiceSourceConfig;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Base type of service source configs; fastjson resolves the concrete subtypes listed in seeAlso.
 **/
@Data
@EqualsAndHashCode(callSuper = false)
@JSONType(seeAlso = {DatabaseServiceSourceConfig.class, MessagingServiceSourceConfig.class})
public class ServiceSourceConfig implements Serializable {
}
