/*
 * Uploads a local file to bigddg with the JDK HttpClient and returns the reply's data as the file
 * id. Each failure becomes a BigMetaException with INTEGRATION_ERROR: an I/O error, an
 * interruption, a non-2xx status, or a reply whose success is not true.
 */
package com.rallavex.bigmeta.dependency.file.client.impl;

import com.alibaba.fastjson.JSON;
import com.rallavex.bigmeta.common.exception.AssertUtils;
import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.CommonErrorCode;
import com.rallavex.bigmeta.dependency.base.BigddgResult;
import com.rallavex.bigmeta.dependency.file.client.FileServiceClient;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Uploads a file to bigddg: POST {@code <bigddg.url>/bigddg/api/file/import?fileName=<name>} with
 * the file's bytes as an application/octet-stream body; the reply is a BigddgResult whose data is
 * the new file id.
 */
@Component
public class FileServiceClientImpl implements FileServiceClient {

    private static final Logger log = LoggerFactory.getLogger(FileServiceClientImpl.class);

    /**
     * One client is shared by all uploads. Its 10-second limit covers only connecting, while the
     * 5-minute timeout on each request covers waiting for the response.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    @Value("${bigddg.url}")
    private String bigddgUrl;

    @Override
    public String importFile(File file) {
        // URLEncoder uses form encoding, so a name such as "a b.csv" is sent as "a+b.csv".
        String url = bigddgUrl + "/bigddg/api/file/import?fileName="
                + URLEncoder.encode(file.getName(), StandardCharsets.UTF_8);
        HttpResponse<String> response;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofMinutes(5))
                    .header("Content-Type", "application/octet-stream")
                    .POST(HttpRequest.BodyPublishers.ofFile(file.toPath()))
                    .build();
            // A missing file makes BodyPublishers.ofFile throw FileNotFoundException, an
            // IOException, which the first catch turns into the upload error.
            response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            log.error(String.format("上传文件失败 file=%s", file.getName()), e);
            throw new BigMetaException(CommonErrorCode.INTEGRATION_ERROR, "上传文件失败");
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so code above the thrown exception can still see that
            // the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new BigMetaException(CommonErrorCode.INTEGRATION_ERROR, "上传文件失败");
        }
        // Integer division keeps the hundreds digit. For example, 204 / 100 is 2 and passes, while
        // 302 / 100 is 3 and fails.
        AssertUtils.isTrue(response.statusCode() / 100 == 2, CommonErrorCode.INTEGRATION_ERROR, "上传文件失败");

        // The raw BigddgResult type leaves data as whatever fastjson parsed, and the return casts
        // it to String.
        BigddgResult bigddgResult = JSON.parseObject(response.body(), BigddgResult.class);
        AssertUtils.isTrue(bigddgResult.getSuccess(), CommonErrorCode.INTEGRATION_ERROR, "上传文件失败");
        return (String) bigddgResult.getData();
    }
}
