package com.rallavex.bigmeta.mining;

import com.rallavex.bigmeta.ingestion.apis.PipelineService;

import javax.annotation.Resource;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

/**
 * One program context for every mining job test (LiteFlow keeps its nodes in a static registry, so
 * the tests must not start a second context). The resampling the jobs start is watched on the
 * pipeline service, since Airflow is not run here.
 */
@SpringBootTest
abstract class MiningJobTest {

    @SpyBean
    PipelineService pipelineService;
    @Resource
    MiningTestData data;
}
