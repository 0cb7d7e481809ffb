/*
 * Starts only the two batch-deal clients and the file client, with bigddg.url pointed at a
 * BigddgServer on a local port that serves files from a temp directory. One instance is driven
 * through its life: create, submit, a repeated create that must fail, upload of a result file,
 * finish with that file id, then a search and a direct download of the file. The server and the
 * directory are static state shared by the class. The property hook creates them before the
 * context is built, and @AfterAll tears them down.
 */
package com.rallavex.bigmeta.dependency;

import com.rallavex.bigmeta.common.exception.AnalyseErrorCode;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.dependency.base.PageResultDTO;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceQuerierClient;
import com.rallavex.bigmeta.dependency.batchdeal.client.BatchDealInstanceServiceClient;
import com.rallavex.bigmeta.dependency.batchdeal.client.impl.BatchDealInstanceQuerierClientImpl;
import com.rallavex.bigmeta.dependency.batchdeal.client.impl.BatchDealInstanceServiceClientImpl;
import com.rallavex.bigmeta.dependency.batchdeal.dto.BatchDealInstanceDTO;
import com.rallavex.bigmeta.dependency.batchdeal.request.CreateBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.FinishBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.SearchBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.batchdeal.request.SubmitBatchDealInstanceReq;
import com.rallavex.bigmeta.dependency.file.client.FileServiceClient;
import com.rallavex.bigmeta.dependency.file.client.impl.FileServiceClientImpl;
import com.rallavex.bigmeta.stubs.bigddg.BigddgServer;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.FileSystemUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A batch-deal instance goes create, submit, finish (with an imported file) through the clients
 * against the bigddg stand-in started here, and the search then shows it with its file.
 */
@SpringBootTest(classes = {BatchDealInstanceServiceClientImpl.class, BatchDealInstanceQuerierClientImpl.class,
        FileServiceClientImpl.class})
class BatchDealClientTest {

    // Holds the files the server serves and the result.csv the test writes, so the whole tree is
    // deleted once in stop.
    private static Path files;

    private static HttpServer bigddg;

    @Resource
    BatchDealInstanceServiceClient serviceClient;
    @Resource
    BatchDealInstanceQuerierClient querierClient;
    @Resource
    FileServiceClient fileServiceClient;

    // Spring calls this before creating the context, so the server must already be listening for
    // its port to be known here.
    @DynamicPropertySource
    static void bigddg(DynamicPropertyRegistry registry) throws IOException {
        files = Files.createTempDirectory("bigddg-files");
        // Port 0 lets the operating system pick a free port, which is then read back from
        // getAddress().
        bigddg = BigddgServer.start(0, files);
        registry.add("bigddg.url", () -> "http://127.0.0.1:" + bigddg.getAddress().getPort());
    }

    @AfterAll
    static void stop() {
        bigddg.stop(0);
        // Deletes the temp directory after the server has stopped.
        FileSystemUtils.deleteRecursively(files.toFile());
    }

    @Test
    void instanceIsCreatedFinishedWithItsFileAndFound() throws Exception {
        CreateBatchDealInstanceReq create = new CreateBatchDealInstanceReq();
        create.setCode("TRACE_CROP_ANALYSE");
        create.setName("asset-1 analyse");
        // The request entry is checked at 846 to show that extra info given at create time
        // survives finish and search.
        create.addExtraInfo("request", "{\"assetId\":\"asset-1\"}");
        String id = serviceClient.create(create);
        SubmitBatchDealInstanceReq submit = new SubmitBatchDealInstanceReq();
        submit.setBatchDealInstanceId(id);
        serviceClient.submit(submit);
        // The same code and name are created again while the first instance is running. The test
        // expects the client to report this duplicate as ANALYSE_ALREADY_ERROR.
        BigMetaException already = assertThrows(BigMetaException.class, () -> serviceClient.create(create));
        assertEquals(AnalyseErrorCode.ANALYSE_ALREADY_ERROR, already.getErrorCode());

        // The result file is written inside the temp directory, so the cleanup in stop removes it
        // too.
        Path result = Files.writeString(files.resolve("result.csv"), "guid,name\n1,orders\n");
        String fileId = fileServiceClient.importFile(result.toFile());
        FinishBatchDealInstanceReq finish = new FinishBatchDealInstanceReq();
        finish.setBatchDealInstanceId(id);
        // The uploaded file's id is attached under "fileId", and the search at 845 must return it
        // in the instance's extra info.
        finish.addExtraInfo("fileId", fileId);
        serviceClient.finish(finish);

        SearchBatchDealInstanceReq search = new SearchBatchDealInstanceReq();
        search.setCode("TRACE_CROP_ANALYSE");
        search.setPageNum(1);
        search.setPageSize(10);
        PageResultDTO<BatchDealInstanceDTO> page = querierClient.search(search);
        // A total of 1 holds because the server was started fresh for this class and only one
        // instance was ever created.
        assertEquals(1L, page.getTotal());
        BatchDealInstanceDTO instance = page.getData().get(0);
        assertEquals(id, instance.getId());
        assertEquals("FINISH", instance.getStatus());
        assertEquals(fileId, instance.getExtraInfo().get("fileId"));
        assertEquals("{\"assetId\":\"asset-1\"}", instance.getExtraInfo().get("request"));

        // Downloads through the export path from the file client's contract rather than through a
        // client method.
        String exportUrl = String.format("http://127.0.0.1:%d/bigddg/api/file/export/%s", bigddg.getAddress().getPort(), fileId);
        HttpResponse<String> exported = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(exportUrl)).build(),
                HttpResponse.BodyHandlers.ofString());
        // The downloaded body must equal the written text exactly, proving the upload and export
        // round-trip the file's bytes.
        assertEquals("guid,name\n1,orders\n", exported.body());
    }
}
