/*
 * Writes Android log lines under one shared tag and lets callers turn all output off or change the
 * tag. Each line is prefixed with the calling method, source file and line number. Every level
 * method captures a stack trace and stores the caller's location in static fields through
 * getMethodNames. It then formats that location with createLog, so the fields hold only the
 * location of the most recent call.
 */
package com.aldedex.lib_baidu;

import android.util.Log;

public class QLog {
    private static String LogTAG="SaveKeyCloud";

    private static boolean isShowLog=true;
    private static String className;// 类名
    private static String methodName;// 方法名
    private static int lineNumber;// 行数

    public static void setIsShowLog(boolean isShowLog) {
        QLog.isShowLog = isShowLog;
    }

    public static void setLogTAG(String logTAG) {
        LogTAG = logTAG;
    }

    /**
     * The output reads method, then file and line in parentheses, then the message with no
     * separator: for example, "speak(TtsApi.java:42)hello".
     */
    private static String createLog(String message) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(methodName);
        buffer.append("(").append(className).append(":").append(lineNumber)
                .append(")");
        buffer.append(message);
        return buffer.toString();
    }

    public static void e(String message) {
        if (!isShowLog)
            return;

        // Element 0 of this trace is e itself, so element 1, which getMethodNames reads, is the
        // method that called e.
        StackTraceElement[] sts = new Throwable().getStackTrace();

        getMethodNames(sts);
        Log.e(LogTAG,createLog(message));
    }

    /**
     * This must be called directly from a level method, because it assumes element 1 is that
     * method's caller; putting another wrapper in between would record the wrapper's location
     * instead.
     */
    private static void getMethodNames(StackTraceElement[] sts) {
        className = sts[1].getFileName();
        methodName = sts[1].getMethodName();
        lineNumber = sts[1].getLineNumber();
    }

    public static void i(String message) {
        if (!isShowLog) {
            return;
        }
        StackTraceElement[] sts = new Throwable().getStackTrace();
        getMethodNames(sts);
        Log.i(LogTAG,createLog(message));
    }

    public static void v(String message) {
        if (!isShowLog)
            return;
        StackTraceElement[] sts = new Throwable().getStackTrace();
        getMethodNames(sts);

        Log.v(LogTAG,createLog(message));
    }

    public static void w(String message) {
        if (!isShowLog)
            return;

        StackTraceElement[] sts = new Throwable().getStackTrace();

        getMethodNames(sts);
        Log.w(LogTAG,createLog(message));
    }

}
