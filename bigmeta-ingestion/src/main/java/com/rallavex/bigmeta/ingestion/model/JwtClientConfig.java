package com.rallavex.bigmeta.ingestion.model;

import lombok.Data;

/**
 * Security settings the pipeline uses to call the bigmeta server; unset (null) while the
 * connection's authProvider is "no-auth".
 */
@Data
public class JwtClientConfig {
}
