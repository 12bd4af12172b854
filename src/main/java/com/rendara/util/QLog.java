/*
 * Logs messages to logcat and, once a file path is set, appends them with a timestamp to a
 * per-session text file. debug, info and warn each capture their caller's method, file and line
 * from a fresh stack trace into shared static fields, and formatMessage reads those fields back.
 * They are synchronized so another thread cannot overwrite the caller between those two steps.
 * init picks the storage directory, creates the session file and then trims old log files on the
 * cached pool.
 */
package com.rendara.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.aldedex.global.MyApplication;
import com.rendara.util.sd_file.SDFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class QLog {

    private static String TAG = "SaveKeyCloud";
    private static boolean enabled = true;

    private static String logFilePath;
    private static String logDir;

    /**
     * Shared between saveCaller and formatMessage; they are valid only inside one synchronized log
     * call.
     */
    private static String callerFile,callerMethod;
    private static int callerLine;

    private static String formatMessage(String msg) {
        StringBuffer dest = new StringBuffer();
        dest.append(callerMethod).append("(").append(callerFile).append(":").append(callerLine).append(")").append(msg);
        return dest.toString();
    }

    public static synchronized void debug(String msg) {
        if (enabled) {
            StackTraceElement[] ste = (new Throwable()).getStackTrace();
            saveCaller(ste);
            // debug always goes to logcat at error level while enabled, whereas info is shown only
            // for debuggable builds.
            Log.e(TAG, formatMessage(msg));
        }
        // The file write happens whether or not logging is enabled.
        writeToFile(TAG  + ": " + formatMessage(msg));
    }

    /**
     * 获取文件夹中的文件列表，按修改时间排序
     */
    public static List<File> listSortedFiles(String path) {
        File file = new File(path);
        File[] fs = file.listFiles();
        // listFiles returns null when the path is not a readable directory. Callers then get null
        // rather than an empty list.
        if (fs == null){
            QLog.debug("空目录");
            return null;
        }
        List<File> listFiles = new ArrayList<>(Arrays.asList(fs));
        Collections.sort(listFiles, (o1, o2) -> compareByModified(o1, o2));
        return listFiles;
    }

    /**
     * 比较文件修改时间 升序（越旧排名越前）
     */
    private static int compareByModified(File file1, File file2) {
        if (file1.lastModified() < file2.lastModified()) {
            return -1;
        } else if (file1.lastModified() == file2.lastModified()) {
            return 0;
        } else {
            return 1;
        }
    }

    private static String currentTimestamp() {
        final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
        return sdf.format(System.currentTimeMillis());
    }

    private static void trimOldLogs() {
        List<File> logPaths = listSortedFiles(logDir + "/log");
        if (logPaths == null){
            return;
        }
        // Only the single oldest file is deleted per call. With 13 files, one is removed and 12
        // remain. The session file created by init is counted too.
        if (logPaths.size() > 10){
            info(logPaths.get(0).getAbsolutePath() + "_删除成功：" + logPaths.get(0).delete());
        }
    }

    public static synchronized void info(String str) {
        if (enabled)
        {
            StackTraceElement[] ste = (new Throwable()).getStackTrace();
            saveCaller(ste);
            if (isDebuggable()) {
                Log.i(TAG, formatMessage(str));
            }
        }
        writeToFile(TAG  + ": " +formatMessage(str));
    }

    public static boolean isDebuggable(){
        boolean debuggable = false;
        try{
            // Any exception while reading the application flags leaves the result false.
            int flags = MyApplication.getContext().getApplicationInfo().flags;
            debuggable = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch(Exception e){
        }
        return debuggable;
    }

    public static void setLogFilePath(String path){
        // path must be non-null. An empty string is ignored and keeps the previous path.
        if (!path.equals("")){
            logFilePath = path;
        }
    }

    private static void writeToFile(String log) {
        if (logFilePath != null && !logFilePath.equals("")){
            // Each entry ends with "\r\n" and then newLine() adds the platform separator as well.
            // The file is opened in append mode and closed on every call.
            String writeLog = currentTimestamp() + ": " + log + "\r\n";
            try (FileWriter fileWriter = new FileWriter(logFilePath, true);
                 BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
                bufferedWriter.write(writeLog);

                bufferedWriter.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static void init(Context context) {
        logDir = SDFile.getInstance().getStoragePath(context);
        TimeUtil timeUtil = new TimeUtil();
        // The file name embeds the current time down to seconds, so each init normally starts a
        // new file.
        File file = SDFile.getInstance().createFile(logDir + "/log", "log_" + timeUtil.formatNowWithPattern("yyyy-MM-dd_HH:mm:ss") + ".txt");
        if (file != null){
            setLogFilePath(file.getAbsolutePath());
            // If the file was created, this line is the first one written to it. If it was not,
            // the path stays unset and logs go only to logcat.
            QLog.info("日志路径："+file.getAbsolutePath());
        }else {
            QLog.info("日志路径：null");
        }
        // Needs CachedThreadPoolUtils.initExecutor to have run, or getExecutor returns null here.
        CachedThreadPoolUtils.getInstance().getExecutor().execute(QLog::trimOldLogs);
    }

    private static void saveCaller(StackTraceElement[] ste) {
        // Index 0 is the logging method that built the Throwable, so index 1 is the code that
        // called debug, info or warn.
        callerFile = ste[1].getFileName();
        callerMethod = ste[1].getMethodName();
        callerLine = ste[1].getLineNumber();
    }

    public static synchronized void warn(String msg) {
        if (enabled) {
            StackTraceElement[] ste = (new Throwable()).getStackTrace();
            saveCaller(ste);
            Log.w(TAG, formatMessage(msg));
        }
        writeToFile(TAG + ": " + formatMessage(msg));
    }
}
