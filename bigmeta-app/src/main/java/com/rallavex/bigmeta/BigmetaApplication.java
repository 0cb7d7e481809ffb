/*
 * Starts the Spring Boot application, enabling retry, scheduling, transaction management,
 * configuration-property binding and MyBatis mapper scanning of the dao.mapper package.
 */
package com.rallavex.bigmeta;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.retry.annotation.EnableRetry;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@EnableRetry
@EnableConfigurationProperties
@EnableTransactionManagement
@MapperScan({"com.rallavex.bigmeta.dao.mapper"})
@SpringBootApplication
@EnableScheduling
public class BigmetaApplication {

    public static void main(String[] args) {
        // Component scanning starts from this class's package.
        SpringApplication.run(BigmetaApplication.class, args);
    }

}
