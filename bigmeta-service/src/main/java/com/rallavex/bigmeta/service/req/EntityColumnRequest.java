/*
 * Column query parameters: one or many column guids, one or many table guids, a version and a
 * column name for fuzzy matching; equality includes BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import java.util.Collection;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityColumnRequest extends BaseRequest {

    /**
     * 列guid
     */
    private String guid;

    /**
     * 列guid列表
     */
    private Collection<String> guidList;


    /**
     * 表 GUID
     */
    private String tableGuid;

    /**
     * 表 GUID 列表
     */
    private List<String> tableGuidList;

    /**
     * 查询版本
     */
    private Long version;

    /**
     * 列名（模糊查询）
     */
    private String fuzzyColumnName;

}
