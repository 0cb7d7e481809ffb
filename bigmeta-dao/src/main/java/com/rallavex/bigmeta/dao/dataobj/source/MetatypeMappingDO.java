/*
 * Holds one bigmeta_metatype_mapping row through MyBatis-Plus. Because callSuper is true, equals
 * and hashCode compare BaseDO's state as well as these fields.
 */
package com.rallavex.bigmeta.dao.dataobj.source;

import com.rallavex.bigmeta.dao.dataobj.BaseDO;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 元类型与物理表的映射 Data Object
 */
@EqualsAndHashCode(callSuper = true)
@Data
@TableName(value = "bigmeta_metatype_mapping", autoResultMap = true)
public class MetatypeMappingDO extends BaseDO{

    private String typeCode;
    private Integer erType;
    private String dataSourceType;
    private String dataSourceGuid;
    private String tableGuid;
    private String mappingConfig;
    private Long taskId;
}
