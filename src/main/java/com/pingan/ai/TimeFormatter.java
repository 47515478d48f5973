/*
 * Formats the current time with a pattern from StringTable in the CHINA locale. A new
 * SimpleDateFormat is created on each call, so no formatter is shared between threads.
 */
package com.pingan.ai;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.parcel.StringTable;

/**
 * 时间格式化工具类
 */
public class TimeFormatter {
    public static String getTimestamp() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(StringTable.b(1316927241), Locale.CHINA);
        return simpleDateFormat.format(new Date(System.currentTimeMillis()));
    }
}
