/*
 * Serves the REST endpoints under "table" that read table metadata for the session tenant through
 * EntityManager. Each TableModel is copied into a view object with hutool BeanUtil.copyProperties,
 * and then the fields whose names or forms differ are set by hand. The id comes from the guid, and
 * the stored create and update times are read at offset +8 and returned as epoch milliseconds.
 */
package com.rallavex.bigmeta.controller.web.entity;

import cn.hutool.core.bean.BeanUtil;

import com.rallavex.bigmeta.biz.manager.EntityManager;
import com.rallavex.bigmeta.biz.model.Pagination;
import com.rallavex.bigmeta.biz.model.entity.TableModel;
import com.rallavex.bigmeta.common.util.GuidUtils;
import com.rallavex.bigmeta.common.util.SessionUtil;
import com.rallavex.bigmeta.controller.web.entity.vo.TableOverviewVO;
import com.rallavex.bigmeta.controller.web.entity.vo.TableVO;

import java.time.ZoneOffset;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.constraints.NotEmpty;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表controller
 */
@RestController
@RequestMapping("table")
public class TableController {

    @Resource
    private EntityManager entityManager;

    @GetMapping("/list")
    public Pagination<TableVO> getTableList(@RequestParam(defaultValue = "20") long pageSize,
                                            @RequestParam(defaultValue = "1") long pageNum,
                                            @RequestParam(required = false) String name) {
        // The manager returns its own Pagination type from the entity model package; its result
        // and totalNum are repackaged into the controller's Pagination.
        com.rallavex.bigmeta.biz.model.entity.Pagination<TableModel> pagination = entityManager.pageQueryEntityTable(pageSize, pageNum, name, SessionUtil.getTenantId());
        List<TableVO> result = pagination.getResult().stream().map(table -> {
            TableVO vo = BeanUtil.copyProperties(table, TableVO.class);
            vo.setId(table.getGuid());
            vo.setTableName(table.getName());
            // The database name is not stored on the model and is parsed out of the table guid by
            // GuidUtils, using the TABLE entity type.
            vo.setDatabaseName(GuidUtils.parseGuid(table.getGuid(), GuidUtils.DbEntityTypeEnum.TABLE).getDatabase());
            vo.setCollectTime(table.getCollectStartTime());
            // Interpreting the local time at +8 means that 08:00 local becomes 00:00 UTC before it
            // is converted to milliseconds.
            vo.setCreateTime(table.getGmtCreate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
            vo.setUpdateTime(table.getGmtUpdate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
            return vo;
        }).collect(Collectors.toList());
        return new Pagination<>(pageNum, pageSize, pagination.getTotalNum(), result);
    }

    /**
     * Loads one table by guid for the session tenant, copies matching properties, then sets the id
     * and the two timestamps the same way the list endpoint does.
     */
    @GetMapping("/overview")
    public TableOverviewVO getTableOverview(@NotEmpty(message = "guid is null") @RequestParam String guid) {
        TableModel model = entityManager.queryEntityTable(guid, SessionUtil.getTenantId());
        TableOverviewVO vo = BeanUtil.copyProperties(model, TableOverviewVO.class);
        vo.setId(model.getGuid());
        vo.setCreateTime(model.getGmtCreate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        vo.setUpdateTime(model.getGmtUpdate().toInstant(ZoneOffset.of("+8")).toEpochMilli());
        return vo;
    }
}
