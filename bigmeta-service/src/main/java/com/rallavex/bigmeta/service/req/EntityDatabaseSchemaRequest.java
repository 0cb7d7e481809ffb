/*
 * Schema query parameters: schema guid, owning database guid and version; equality includes
 * BaseRequest fields.
 */
package com.rallavex.bigmeta.service.req;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class EntityDatabaseSchemaRequest extends BaseRequest {

    /**
     * 模式guid
     */
    private String guid;

    /**
     * 库guid
     */
    private String databaseGuid;


    /**
     * 查询版本
     */
    private Long version;
}
