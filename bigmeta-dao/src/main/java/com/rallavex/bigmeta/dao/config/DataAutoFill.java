/*
 * MyBatis-Plus fill handler that sets the delete flag and both timestamps on insert and refreshes
 * gmtUpdate on update, using strict fills that only write properties which exist on the entity and
 * are still null.
 */
package com.rallavex.bigmeta.dao.config;

import com.rallavex.bigmeta.dao.dataobj.graphservice.BaseGraphDO;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.time.LocalDateTime;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

@Component
public class DataAutoFill implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        // One timestamp feeds both fields, so a new row starts with gmtCreate equal to gmtUpdate.
        LocalDateTime now = LocalDateTime.now();
        // graph objects keep the delete flag as a Long, relational ones as a Boolean
        if (BaseGraphDO.class.isAssignableFrom(metaObject.getOriginalObject().getClass())) {
            strictInsertFill(metaObject, "isDeleted", Long.class, 0L);
        } else {
            strictInsertFill(metaObject, "isDeleted", Boolean.class, false);
        }
        strictInsertFill(metaObject, "gmtUpdate", LocalDateTime.class, now);
        strictInsertFill(metaObject, "gmtCreate", LocalDateTime.class, now);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        // Unlike the strict insert fills, this overwrites gmtUpdate whatever it held before.
        this.setFieldValByName("gmtUpdate", LocalDateTime.now(), metaObject);
    }
}
