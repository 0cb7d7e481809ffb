/*
 * Common MyBatis-Plus row base holding the id, tenant, audit times and operators, with logical
 * delete through isDeleted. The framework's fill hook sets create fields on insert and update
 * fields on insert and update.
 */
package com.rallavex.bigmeta.dao.dataobj.graphservice;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.google.common.collect.Lists;

import lombok.Data;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.util.List;

@Data
public class BaseGraphDO implements Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * Reflects only fields declared on BaseGraphDO itself, so subclass fields are absent and the
     * static serialVersionUID is included.
     */
    public static List<String> allFieldName() {
        Field[] fields = BaseGraphDO.class.getDeclaredFields();
        List<String> list = Lists.newArrayList();
        for (Field field : fields) {
            list.add(field.getName());
        }
        return list;
    }

    /**
     * Live rows hold 0. A delete writes the SQL expression, which is gmt_modified seconds plus a
     * random integer from 1 to 100, so a deleted row is never 0.
     */
    @TableField(fill = FieldFill.INSERT)
    @TableLogic(value = "0", delval = "unix_timestamp(gmt_modified)+round(rand()*(100-1+1)+1-0.5)")
    private Long isDeleted;
    @TableId(type = IdType.AUTO)
    private Long id;
    private LocalDateTime gmtDelete;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private LocalDateTime gmtUpdate;
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime gmtCreate;
    private String deleteOperator;
    @TableField(fill = FieldFill.INSERT_UPDATE)
    private String updateOperator;
    @TableField(fill = FieldFill.INSERT)
    private String createOperator;
    private Long tenantId;
}
