package com.pingan.ai;

import com.pingan.ai.face.utils.PaFaceLogger;

import java.io.File;
import java.io.RandomAccessFile;

import app.parcel.StringTable;

/*
 * 日志文件的写入工具类
 */
public class FileHelper<T> {

    /**
     * Any I/O failure is logged and swallowed; callers get no signal that the write did not
     * happen.
     */
    public static void appendToFile(String content, String filePath, String fileName) {
        // ensureDir inside createFile makes only the last folder level; when parents are missing
        // it fails and logs, and the mkdirs below then creates the whole chain.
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
            // The file pointer starts at offset 0, so seeking to the length is what makes this
            // append rather than overwrite.
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, StringTable.b(729799031));
            long fileLength = file.length();
            randomAccessFile.seek(fileLength);
            randomAccessFile.write(content.getBytes());
            randomAccessFile.close();
        } catch (Exception e) {
            PaFaceLogger.i(StringTable.b(1628650637) + e.getMessage());
        }
    }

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

    /**
     * mkdir, not mkdirs: fails when the parent is missing, and the result is only logged.
     */
    public static void ensureDir(String path) {
        try {
            File file = new File(path);
            if(!file.exists()) {
                boolean result = file.mkdir();
                PaFaceLogger.i(StringTable.b(851978581) + path + StringTable.b(1113606878) + result);
            }
        } catch (Exception e) {
            PaFaceLogger.i(StringTable.b(1631774633) + e.getMessage());
        }
    }
}
