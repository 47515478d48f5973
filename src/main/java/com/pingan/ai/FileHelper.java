/*
 * Static file helpers for appending text, creating a file and its folder, emptying a folder
 * recursively, and extracting a zip archive. Exceptions are caught and logged rather than thrown.
 * The void methods give the caller no sign of failure. createFile can return a File that does not
 * exist on disk. clearDir and unzip report their outcome as a boolean.
 */
package com.pingan.ai;

import com.pingan.ai.face.utils.PaFaceLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.parcel.StringTable;

/*
 * 日志文件的写入工具类
 */
public class FileHelper<T> {

    /**
     * createFile runs first, but ensureDir creates only the last folder level. The mkdirs step
     * below catches deeper missing paths. A fixed ending is added to the content before writing.
     */
    public static void appendToFile(String content, String filePath, String fileName) {
        createFile(filePath, fileName);
        String absoluteFile = filePath + File.separator + fileName;
        // 拼接内容
        StringBuilder contentBuilder = new StringBuilder(content);
        contentBuilder.append(StringTable.b(484072830));
        content = contentBuilder.toString();

        try {
            File file = new File(absoluteFile);
            if(!file.exists()){
                File dir  = new File(file.getParent());
                dir.mkdirs();
                file.createNewFile();
            }
            // Seeking to the current length makes each write an append. getBytes uses the
            // platform's default charset.
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringTable.b(729799031))) {
                long fileLength = file.length();
                randomAccessFile.seek(fileLength);
                randomAccessFile.write(content.getBytes());
            }
        } catch (Exception e) {
            PaFaceLogger.i(StringTable.b(1628650637) + e.getMessage());
        }
    }

    /**
     * Returns a File for path joined with fileName, whether or not it was created. It is null only
     * if the constructor throws.
     */
    public static File createFile(String path, String fileName) {
        File file = null;
        ensureDir(path);
        try {
            file = new File(path + File.separator + fileName);
            if (!file.exists()) {
                boolean result = file.createNewFile();
                PaFaceLogger.i(StringTable.b(311060411) + fileName + StringTable.b(1211627980) + result);
            }
        } catch (Exception e) {
            PaFaceLogger.i(StringTable.b(602269504) + e.getMessage());
        }
        return file;
    }

    public static void ensureDir(String path) {
        try {
            File file = new File(path);
            if(!file.exists()) {
                // mkdir creates only the last path segment, so it fails when the parent is
                // missing. The result is only logged.
                boolean result = file.mkdir();
                PaFaceLogger.i(StringTable.b(851978581) + path + StringTable.b(1113606878) + result);
            }
        } catch (Exception e) {
            PaFaceLogger.i(StringTable.b(1631774633) + e.getMessage());
        }
    }

    /**
     * Deletes everything inside the folder and keeps the folder; true when all of it went.
     */
    public static boolean clearDir(File dir) {
        // Folders are cleared before they are deleted, and && stops a folder's delete if its
        // contents stay. One failure sets cleared to false, but the loop still tries the remaining
        // entries. listFiles returns null for a non-folder or an I/O error, and the method then
        // returns true.
        boolean cleared = true;
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            cleared &= (!children[i].isDirectory() || clearDir(children[i])) && children[i].delete();
        }
        return cleared;
    }

    /**
     * Extracts the zip archive into destDir; false when it can't be read.
     */
    public static boolean unzip(String archivePath, String destDir) {
        // Entry names are joined to destDir as written in the archive. On any exception, files
        // already extracted stay in place and false is returned.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archivePath))) {
            byte[] buffer = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File target = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    // read returns -1 at the end of each entry, which ends the copy for that entry
                    // only.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            PaFaceLogger.error(e.getMessage());
            return false;
        }
    }
}
