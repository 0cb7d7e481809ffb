/*
 * Writes an uploaded stream into a directory under a given name, and deletes files by path.
 * uploadFile creates the directory and rejects names that resolve outside it. It then either
 * deletes an existing file or refuses to overwrite it, copies the stream in, and returns the full
 * path, or null on an IOException.
 */
package com.rallavex.bigmeta.common.util;

import com.rallavex.bigmeta.common.exception.BigMetaException;
import com.rallavex.bigmeta.common.exception.MiningErrorCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.FileCopyUtils;

public class FileUtil {

    private static Logger logger = LoggerFactory.getLogger(FileUtil.class);

    public static String uploadFile(String filePath, String fileName, InputStream inputStream, boolean ifExistsDelete) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        String fullFilePath = filePath + "/" + fileName;
        Path basePath = Paths.get(filePath + "/").toAbsolutePath().normalize();
        Path targetPath = Paths.get(fullFilePath).toAbsolutePath().normalize();
        // Normalizing both paths catches names like ../x, which resolve outside filePath, and
        // empty or "." names, which resolve to filePath itself.
        if (!targetPath.startsWith(basePath) || targetPath.equals(basePath)) {
            throw new IllegalArgumentException("Invalid file name: " + fileName);
        }
        if (ifExistsDelete){
            deleteFile(fullFilePath);
        } else {
            // 文件已存在时不覆盖
            File file = new File(fullFilePath);
            if (file.exists()) {
                throw new BigMetaException(MiningErrorCode.UPLOAD_FILE_ALREADY_EXISTS, fullFilePath);
            }
        }

        try {

            Path paths = Paths.get(fullFilePath);

            Set<PosixFilePermission> permissions = PosixFilePermissions.fromString("rwxrwxrwx");
            FileAttribute<Set<PosixFilePermission>> fileAttribute = PosixFilePermissions.asFileAttribute(permissions);

            // The rwxrwxrwx attributes apply only to directories that this call creates itself.
            Files.createDirectories(paths.getParent(), fileAttribute);
            // Spring's FileCopyUtils.copy closes both streams when it finishes.
            FileCopyUtils.copy(inputStream, Files.newOutputStream(Paths.get(fullFilePath)));
            return fullFilePath;
        } catch (IOException e) {
            e.printStackTrace();
            logger.error(e.getMessage());
            return null;
        }
    }

    public static boolean deleteFile(String path) {
        boolean flag = true;
        try {
            File file = new File(path);
            if (file.exists()) {
                // Returns false only when an exception is thrown; the boolean result of delete is
                // not consulted.
                file.delete();
            }
        } catch (Exception e) {
            logger.error("delte file fail ;{}", path);
            flag = false;
        }
        return flag;
    }
}
