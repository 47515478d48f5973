/*
 * Small file helpers: readFile reads a text file given a directory and a name, fileExists checks a
 * path, and writeFile replaces a file's contents with a string. Errors are caught and logged
 * rather than thrown. Failure shows in the return value: null or a string-table value, false, or
 * -1.
 */
package com.selnera;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;

import app.parcel.StringTable;

public class FileUtils {
    // Returns the file's lines joined without separators, or null if the file does not exist.
    public static String readFile(String str, String str2) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            // str is the parent directory and str2 the file name; a missing file returns null
            // before any reader is opened.
            File file = new File(str, str2);
            if (!file.exists()) {
                return null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StringTable.b(1304867313)));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.logThrowable(e);
            // An IOException while opening or reading returns a string-table value, so a null
            // result means only that the file was absent.
            return StringTable.b(160248641);
        } finally {
            // Closes the reader after both success and IOException, and close errors are swallowed
            // so they cannot replace the result.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Null or empty paths return false without touching the file system; any error is logged and
     * also gives false.
     */
    public static boolean fileExists(String str) {
        try {
            if (StringUtils.isEmpty(str)) {
                return false;
            }
            return new File(str).exists();
        } catch (Throwable th) {
            Logger.logThrowable(th);
            return false;
        }
    }

    /**
     * Overwrites the file at path str with str2, with append false, and returns 0. On failure it
     * logs the message under a cached tag and returns -1. The writer is closed on both paths, and
     * a failed close after a successful write still returns 0.
     */
    public static int writeFile(String str, String str2) {
        Writer fileWriter = null;
        try {
            File file = new File(str);
            fileWriter = new FileWriter(file, false);
            fileWriter.write(str2);
        } catch (Throwable th) {
            try {
                Logger.logTagged(ConstHolder.cachedValue, th.getMessage());
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return -1;
        }
        try {
            fileWriter.close();
        } catch (IOException ignored) {
        }
        return 0;
    }
}
