package com.rallavex.bigmeta;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.retry.annotation.EnableRetry;

/**
 * Wires the atlas read model and the services under it as the program does (every bean under com.rallavex.bigmeta on this
 * classpath, the MyBatis mappers) for the tests of this folder.
 */
@EnableRetry
@MapperScan({"com.rallavex.bigmeta.dao.mapper"})
@SpringBootApplication
public class AtlasTestApplication {
}
