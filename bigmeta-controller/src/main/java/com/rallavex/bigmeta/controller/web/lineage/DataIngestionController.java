/*
 * Moves files in and out of the location behind the classpath resource "extra/lineage/". Upload
 * copies a multipart file into the directory that resource resolves to and reports the outcome as
 * a Boolean; each failure after the emptiness check is logged and becomes false. Download looks up
 * a file under the same classpath prefix and streams it as an octet-stream attachment, and every
 * failure becomes a 404. Both methods find the location through the class loader, so they work
 * only while it resolves to a file-system directory.
 */
package com.rallavex.bigmeta.controller.web.lineage;

import com.rallavex.bigmeta.common.exception.BigMetaException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.method.annotation.StreamingResponseBody;

import static com.rallavex.bigmeta.common.exception.SystemErrorCode.PARAMS_CHECK_ERROR_1;

@RestController
@RequestMapping("ingestion")
public class  DataIngestionController {

    private static Logger logger = LoggerFactory.getLogger(DataIngestionController.class);

    /**
     * The trailing slash matters: upload resolves this directory itself, while download appends
     * the file name directly to it.
     */
    private static final String LINEAGE_PATH = "extra/lineage/";

    @PostMapping(value = "/file/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    public Boolean uploadFile(@RequestParam MultipartFile file) throws Exception {
        // 检查文件是否为空
        if (file.isEmpty()) {
            // An empty file throws a plain Exception before the try block, so it is not turned
            // into false like the later failures.
            throw new Exception("file need not null");
        }
        try {
            // 获取文件名
            String fileName = file.getOriginalFilename();
            // 只保留文件名部分，防止写到目标目录之外
            if (fileName != null) {
                fileName = Paths.get(fileName).getFileName().toString();
            }

            // The upload target is the classpath resource "extra/lineage/". If it is absent,
            // getResource returns null, the path lookup throws, and the method returns false.
            URL url = this.getClass().getClassLoader().getResource(LINEAGE_PATH);
            // Paths.get(URI) needs a file-system URL. A resource inside a jar throws here, and the
            // catch below returns false.
            String path = Paths.get(url.toURI()).toString();
            // Files.newOutputStream creates the file or truncates an existing one of the same
            // name, and FileCopyUtils.copy closes both streams when it finishes.
            FileCopyUtils.copy(file.getInputStream(), Files.newOutputStream(Paths.get(path + "/" + fileName)));
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        }

        return true;
    }

    @GetMapping("/file/download")
    public ResponseEntity<StreamingResponseBody> downloadFile(@RequestParam String fileName) throws Exception {
        try {
            // 不允许通过 ".." 访问目标目录之外的资源
            if (("/" + fileName + "/").contains("/../")) {
                throw new BigMetaException(PARAMS_CHECK_ERROR_1, "not found the resource:" + fileName);
            }
            // The name is appended to the prefix as given, so subdirectories below
            // "extra/lineage/" can be reached.
            URL url = this.getClass().getClassLoader().getResource(LINEAGE_PATH + fileName);
            if(url == null){
                throw new BigMetaException(PARAMS_CHECK_ERROR_1, "not found the resource:" + fileName);
            }
            Resource resource = new UrlResource(url);

            if (!resource.exists() || !resource.isReadable()) {
                // 文件不存在或不可读
                return ResponseEntity.notFound().build();
            }

            return ResponseEntity.ok()
                    .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + fileName)
                    .header(HttpHeaders.CONTENT_LENGTH, String.valueOf(resource.getFile().length()))
                    .contentType(MediaType.APPLICATION_OCTET_STREAM)
                    .body((outputStream) -> {
                        // The file is reopened when the body is streamed. An IOException
                        // at that point is only logged.
                        try (InputStream inputStream = resource.getInputStream()) {
                            StreamUtils.copy(inputStream, outputStream);
                        } catch (IOException e) {
                            logger.error(e.getMessage());
                        }
                    });
        } catch (Exception e) {
            // Every exception, including the two BigMetaExceptions thrown above, is only logged
            // and falls through to a 404.
            logger.error(e.getMessage());
        }

        return ResponseEntity.notFound().build();
    }
}
