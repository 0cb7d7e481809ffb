package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.util.DigestUtils;

/**
 * @description: 字段 (Column) 实体的关系库存储
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
@TableName(value = "bigmeta_entity_column", autoResultMap = true)
public class EntityColumnDO extends BaseRelationVertexDO {

    private String name;

    private String displayName;

    private String description;

    private String dataType;

    private Integer dataLength;

    private Integer precision;

    private Integer scale;

    /**
     * 字段在表中的位置
     */
    private Integer position;

    private Boolean isPartition;

    /**
     * 所属表guid
     */
    private String tableGuid;

    /**
     * 所属表guid的hash, kept in step with tableGuid by its setter
     */
    private String tableGuidHash;

    /**
     * Marks a cache placeholder for a guid that has no row; never stored.
     */
    @TableField(exist = false)
    private boolean empty;

    /**
     * Same hash as guidHash: the hex MD5 of the table guid. A null table guid keeps the previous
     * hash.
     */
    public void setTableGuid(String tableGuid) {
        this.tableGuid = tableGuid;
        if (tableGuid != null) {
            this.tableGuidHash = DigestUtils.md5DigestAsHex(tableGuid.getBytes());
        }
    }
}
