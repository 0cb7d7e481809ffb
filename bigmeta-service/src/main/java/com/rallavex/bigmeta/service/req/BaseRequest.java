package com.rallavex.bigmeta.service.req;

import java.io.Serializable;

import lombok.Data;

/**
 * Base of the service-layer entity requests: every lookup is scoped to one tenant.
 */
@Data
public class BaseRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 租户ID */
    private Long tenantId;
}
