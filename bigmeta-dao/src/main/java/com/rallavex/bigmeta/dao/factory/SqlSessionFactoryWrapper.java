/*
 * Builds one process-wide MyBatis-Plus SqlSessionFactory over a Druid connection pool configured
 * from properties, and hands out sessions from it. createSessionFactoryWithMappers must run before
 * either openSession, because both read the static factory that only it sets. Building wires JDBC
 * transactions and registers the given mapper interfaces, a PostgreSQL pagination interceptor and
 * an auto-fill handler, which is stored into MyBatis-Plus's global config by reflection.
 */
package com.rallavex.bigmeta.dao.factory;

import com.alibaba.druid.pool.DruidDataSource;
import com.rallavex.bigmeta.dao.config.DataAutoFill;
import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.core.MybatisConfiguration;
import com.baomidou.mybatisplus.core.MybatisSqlSessionFactoryBuilder;
import com.baomidou.mybatisplus.core.config.GlobalConfig;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.GlobalConfigUtils;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lombok.SneakyThrows;

import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.transaction.TransactionFactory;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;

/**
 * @Description 创建sqlSessionFactory；
 */
@SuppressFBWarnings
public class SqlSessionFactoryWrapper {

    private static SqlSessionFactory sqlSessionFactory;

    /**
     * autoCommit属性默认翻转
     */
    public static SqlSession openSession() {
        // Passes true, so each statement commits on its own, unlike MyBatis's no-argument
        // openSession, which leaves autoCommit off.
        return sqlSessionFactory.openSession(true);
    }

    public static SqlSession openSession(boolean autoCommit) {
        return sqlSessionFactory.openSession(autoCommit);
    }

    /**
     * 使用数据源配置文件和mapper类来创建sqlSessionFactory
     */
    @SneakyThrows
    public static synchronized SqlSessionFactory createSessionFactoryWithMappers(String dataSourceConfigFilePath, List<Class<?>> mappers) {
        // load rdms related properties
        Properties props = new Properties();
        // The path is read from the file system, not the classpath, and the stream is closed once
        // the properties are loaded.
        try (InputStream inputStream = Files.newInputStream(new File(dataSourceConfigFilePath).toPath())) {
            props.load(inputStream);
        }
        return createSessionFactoryWithMappers(props, mappers);
    }


    public static synchronized SqlSessionFactory createSessionFactoryWithMappers(
        Properties dataSourceConfig, List<Class<?>> mappers
    ) {
        // Only the first call builds; later calls get the same factory, and their properties and
        // mappers are ignored.
        if (sqlSessionFactory != null) {
            return sqlSessionFactory;
        }
        // configure datasource
        DruidDataSource dataSource = new DruidDataSource();
        dataSource.configFromPropety(dataSourceConfig);

        TransactionFactory transactionFactory =  new JdbcTransactionFactory();
        Environment environment = new Environment("Production", transactionFactory, dataSource);

        // configure sessionFactory
        MybatisConfiguration configuration = new MybatisConfiguration(environment);
        setMetaObjectHandler(configuration);
        // An empty list registers no mappers; the list itself must not be null.
        if (!mappers.isEmpty()) {
            for(Class<?> mapper :mappers) {
                configuration.addMapper(mapper);
            }
        }
        configuration.addInterceptor(getInterceptor());
        // Assigned only after the whole configuration is assembled, inside the synchronized
        // method, so a concurrent create call waits and then returns this factory.
        sqlSessionFactory = new MybatisSqlSessionFactoryBuilder().build(configuration);
        return sqlSessionFactory;

    }

    /**
     * The pagination interceptor (PostgreSQL dialect); MybatisPlusConfig registers it for the
     * Spring-managed session factory too.
     */
    public static Interceptor getInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        PaginationInnerInterceptor paginationInnerInterceptor = new PaginationInnerInterceptor();
        paginationInnerInterceptor.setDbType(DbType.POSTGRE_SQL);

        // With overflow on, a requested page past the last one is served as the first page.
        paginationInnerInterceptor.setOverflow(true);
        // Page sizes above 500 are cut to 500, so asking for 1000 rows per page returns at most
        // 500.
        paginationInnerInterceptor.setMaxLimit(500L);
        // 添加分页拦截器
        interceptor.addInnerInterceptor(paginationInnerInterceptor);
        return interceptor;
    }

    @SneakyThrows
    private static void setMetaObjectHandler(Configuration configuration) {
        // register the auto-fill handler in the global config bound to this configuration
        Field field = GlobalConfigUtils.class.getDeclaredField("GLOBAL_CONFIG");
        field.setAccessible(true);
        Map<String, GlobalConfig> globalConfigMap = (Map<String, GlobalConfig>) field.get(null);

        // The key is this configuration's hash code in hex, so that global-config lookups for this
        // configuration find the handler set below.
        String key = Integer.toHexString(configuration.hashCode());
        // A default entry is created when none exists yet, so the handler is set whether or not
        // one was made before.
        GlobalConfig globalConfig = CollectionUtils.computeIfAbsent(globalConfigMap, key, k -> GlobalConfigUtils.defaults());
        globalConfig.setMetaObjectHandler(new DataAutoFill());
    }
}
