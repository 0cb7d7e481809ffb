package com.rallavex.bigmeta.dependency.file.client;

import java.io.File;

/**
 * Client of the bigddg file service. An imported file is fetched again at
 * {@code <bigddg.url>/bigddg/api/file/export/<fileId>}.
 */
public interface FileServiceClient {

    /**
     * 上传文件
     * @param file 本地文件
     * @return 文件id
     */
    String importFile(File file);
}
