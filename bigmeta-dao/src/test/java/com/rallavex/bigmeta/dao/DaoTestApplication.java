package com.rallavex.bigmeta.dao;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Test-only application: the relational mappers with the audit fill and the pagination
 * interceptor of dao.config.
 */
@SpringBootApplication(scanBasePackages = "com.rallavex.bigmeta.dao.config")
@MapperScan("com.rallavex.bigmeta.dao.mapper")
public class DaoTestApplication {
}
