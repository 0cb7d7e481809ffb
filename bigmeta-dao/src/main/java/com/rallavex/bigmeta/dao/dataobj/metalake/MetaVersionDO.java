package com.rallavex.bigmeta.dao.dataobj.metalake;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.time.LocalDateTime;

/**
 * 元数据版本: one stored version of a metadata entity's content. diff is the JSON of the change
 * from the previous version; status is a MetaVersionStatusEnum type.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName(value = "bigmeta_lake_metaversion", autoResultMap = true)
public class MetaVersionDO extends BaseDO {
    private String guid;
    private Long version;
    private String content;
    private String contentDigest;
    private String diff;
    private LocalDateTime bizTime;
    private Integer status;
}
