package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * @description: 处理完成的接入消息备份, keeping the id the row had in bigmeta_ingestion_data.
 */
@EqualsAndHashCode(callSuper = true)
@Data
@ToString
@TableName(value = "bigmeta_ingestion_data_bak", autoResultMap = true)
public class IngestionDataBakDO extends IngestionDataDO {
}
