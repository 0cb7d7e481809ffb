package com.rallavex.bigmeta.lake.typesystem;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Test-only application: the type system services with the relational mappers, the audit fill and
 * the graph session beans.
 */
@SpringBootApplication(scanBasePackages = {"com.rallavex.bigmeta.lake", "com.rallavex.bigmeta.dao.aleph",
        "com.rallavex.bigmeta.dao.config"})
@MapperScan("com.rallavex.bigmeta.dao.mapper")
public class TypeSystemTestApplication {
}
