package com.rallavex.bigmeta.lake.metaversion;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Test-only application: the version services with the relational mappers and the audit fill.
 */
@SpringBootApplication(scanBasePackages = {"com.rallavex.bigmeta.lake.metaversion", "com.rallavex.bigmeta.dao.config"})
@MapperScan("com.rallavex.bigmeta.dao.mapper.rdms")
public class MetaVersionTestApplication {
}
