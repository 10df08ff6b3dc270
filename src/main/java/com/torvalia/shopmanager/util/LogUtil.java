/*
 * Sends debug and error messages to logcat and, when file writing is on and init has run, appends
 * them to one text file per day. Both flags are public statics read on every call, so they can be
 * switched at runtime. File output stays off until init sets the directory.
 */
package com.torvalia.shopmanager.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志工具：isOutPutLog控制是否输出到logcat，isWriteToFile控制是否同时写入SD卡上的日志文件
 */
public class LogUtil {

    private static final String TAG = "shopmanager";
    public static boolean isOutPutLog = true;
    public static boolean isWriteToFile = false;
    /**
     * 日志文件目录，init后才有值
     */
    private static File logDir;

    private LogUtil() {
    }

    /**
     * 初始化日志文件目录：SD卡/shopmanager/log
     */
    public static void init() {
        logDir = new File(MyUtil.getSDPath(), "shopmanager/log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
    }

    public static void d(String msg) {
        if (isOutPutLog) {
            Log.d(TAG, msg);
        }
        // Runs even when logcat output is off, because file output depends only on isWriteToFile.
        writeToFile("D", msg);
    }

    public static void e(String msg) {
        if (isOutPutLog) {
            Log.e(TAG, msg);
        }
        writeToFile("E", msg);
    }

    /**
     * 按日期写入文件，每天一个文件：log_yyyy-MM-dd.txt
     */
    private static synchronized void writeToFile(String level, String msg) {
        // Before init, logDir is null, so messages are dropped here rather than failing.
        if (!isWriteToFile || logDir == null) {
            return;
        }
        Date now = new Date();
        // The date in the name starts a new file each day; e.g. a message at 23:59 and one at
        // 00:01 land in two files.
        File file = new File(logDir, "log_" + new SimpleDateFormat("yyyy-MM-dd").format(now) + ".txt");
        Writer writer = null;
        try {
            // true opens the file in append mode, so each call adds one line to the day's file.
            // The synchronized method keeps lines from two threads from interleaving.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS").format(now) + " " + level + "/" + TAG + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(TAG, "write log file failed", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
