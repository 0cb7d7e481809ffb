/*
 * Builds the Spring beans for Nebula graph access from the spring.nebula.* properties: one shared
 * Aleph Configuration, a session factory over a pooled Nebula connection to the listed hosts and
 * space, a session template over that factory, and one bean per graph mapper interface. Each
 * mapper bean registers its interface on the shared Configuration and then gets an instance tied
 * to the template, so mapper calls run through the template's sessions.
 */
package com.rallavex.bigmeta.dao.aleph;

import com.rallavex.aleph.core.nebula.session.AlephNebulaSessionFactory;
import com.rallavex.aleph.core.session.AlephSessionFactory;
import com.rallavex.aleph.core.session.AlephSessionTemplate;
import com.rallavex.bigmeta.dao.mapper.graph.ColumnGraphMapper;
import com.rallavex.bigmeta.dao.mapper.graph.DatabaseGraphMapper;
import com.rallavex.bigmeta.dao.mapper.graph.DatabaseSchemaGraphMapper;
import com.rallavex.bigmeta.dao.mapper.graph.TableGraphMapper;
import com.vesoft.nebula.client.graph.NebulaPoolConfig;
import com.vesoft.nebula.client.graph.data.HostAddress;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AlephConfig {

    @Value("${spring.nebula.username}")
    private String username;

    @Value("${spring.nebula.password}")
    private String password;

    @Value("${spring.nebula.space}")
    private String space;

    /**
     * The SpEL expression splits the raw property on commas, so "h1:9669,h2:9669" yields two
     * entries; any spaces around the commas stay inside the entries.
     */
    @Value("#{'${spring.nebula.hosts}'.split(',')}")
    private List<String> hosts;

    @Value("${spring.nebula.pool-config.min-size}")
    private Integer minSize;

    @Value("${spring.nebula.pool-config.max-size}")
    private Integer maxSize;

    @Value("${spring.nebula.pool-config.idle-timeout}")
    private Integer idleTime;

    @Bean
    public com.rallavex.aleph.core.binding.Configuration alephConfiguration() {
        return new com.rallavex.aleph.core.binding.Configuration();
    }

    @Bean
    public AlephNebulaSessionFactory sessionFactory(com.rallavex.aleph.core.binding.Configuration alephConfiguration) {

        // Pool sizes and idle time are copied as given from the pool-config properties, with no
        // checks or defaults applied here.
        NebulaPoolConfig nebulaPoolConfig = new NebulaPoolConfig();
        nebulaPoolConfig.setMinConnSize(minSize);
        nebulaPoolConfig.setMaxConnSize(maxSize);
        nebulaPoolConfig.setIdleTime(idleTime);

        // each host entry is "host:port"
        return new AlephNebulaSessionFactory(alephConfiguration,
                hosts.stream().map(it -> {
                    String[] hostAndPort = it.split(":");
                    return new HostAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1]));
                }).collect(Collectors.toList()),
                space, username, password, nebulaPoolConfig);
    }

    @Bean
    public AlephSessionTemplate sessionTemplate(AlephSessionFactory sessionFactory) {
        return AlephSessionTemplate.newInstance(sessionFactory);
    }

    @Bean
    public TableGraphMapper tableGraphMapper(com.rallavex.aleph.core.binding.Configuration alephConfiguration,
                                             AlephSessionTemplate sessionTemplate) {
        // Registering the interface on the shared Configuration comes before asking it for the
        // mapper; the other three mapper beans repeat these two steps for their own interfaces.
        alephConfiguration.addMapper(TableGraphMapper.class);
        return alephConfiguration.mapper(TableGraphMapper.class, sessionTemplate);
    }

    @Bean
    public ColumnGraphMapper columnGraphMapper(com.rallavex.aleph.core.binding.Configuration alephConfiguration,
                                               AlephSessionTemplate sessionTemplate) {
        alephConfiguration.addMapper(ColumnGraphMapper.class);
        return alephConfiguration.mapper(ColumnGraphMapper.class, sessionTemplate);
    }

    @Bean
    public DatabaseGraphMapper databaseGraphMapper(com.rallavex.aleph.core.binding.Configuration alephConfiguration,
                                                   AlephSessionTemplate sessionTemplate) {
        alephConfiguration.addMapper(DatabaseGraphMapper.class);
        return alephConfiguration.mapper(DatabaseGraphMapper.class, sessionTemplate);
    }

    @Bean
    public DatabaseSchemaGraphMapper databaseSchemaGraphMapper(com.rallavex.aleph.core.binding.Configuration alephConfiguration,
                                                               AlephSessionTemplate sessionTemplate) {
        alephConfiguration.addMapper(DatabaseSchemaGraphMapper.class);
        return alephConfiguration.mapper(DatabaseSchemaGraphMapper.class, sessionTemplate);
    }
}
