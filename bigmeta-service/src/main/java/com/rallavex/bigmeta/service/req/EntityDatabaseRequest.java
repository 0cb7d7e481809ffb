/*
 * Database query parameters: one guid or a list of guids plus a version; equality includes
 * BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityDatabaseRequest extends BaseRequest {

    /**
     * 库guid
     */
    private String guid;

    /**
     * guidList
     */
    private List<String> guidList;
    /**
     * 查询版本
     */
    private Long version;
}
