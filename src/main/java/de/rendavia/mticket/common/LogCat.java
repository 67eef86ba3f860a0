/*
 * Writes app logs to Android's log and times tracked tasks. The d, i, v, w and t calls produce no
 * output. Error and stack-trace calls log at priority 6 (error), and the task-log methods log at
 * priority 2 (verbose). startTaskLog clears the task maps and records the start time; endTaskLog
 * prints totals from taskTotalMap and then resets everything. All output goes through print, which
 * splits long messages.
 */
package de.rendavia.mticket.common;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.util.HashMap;
import java.util.Map;

public class LogCat {
    public static final boolean DEBUG = false;
    private static final boolean PRINT_LONG_MSGS = true;
    private static final String TASKDEBUG = "TaskDebug";
    private static boolean taskLogging = false;
    private static long taskLoggingStart = 0;
    private static Map<Object, Long> taskList = new HashMap<>();
    /**
     * Maps a task name to its call count and total elapsed milliseconds, which endTaskLog prints.
     */
    private static Map<String, Pair<Integer, Long>> taskTotalMap = new HashMap<>();

    private LogCat() {
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void v(String tag, String message) {
    }

    public static void e(String tag, String message) {
        print(6, tag, message);
    }

    public static void w(String tag, String message) {
    }

    public static void t(String tag, String title, Object object) {
    }

    public static void stackTrace(String tag, Throwable e) {
        print(6, tag, Log.getStackTraceString(e));
    }

    public static void stackTrace(String tag, String message, Throwable e) {
        print(6, tag, message + ":\n" + Log.getStackTraceString(e));
    }

    public static void startTaskLog() {
        clearTaskLog();
        print(2, TASKDEBUG, "--------------------------------START---------------------------");
        taskLoggingStart = SystemClock.elapsedRealtime();
        taskLogging = true;
    }

    public static void endTaskLog(String message) {
        // Elapsed seconds since startTaskLog are truncated, so 2.9 s prints as 2.
        print(2, TASKDEBUG, "---------------------------- Tasklogging stopped (" + message + ")------------------------:\n Total calls and elapsed time of tracked Tasks during the last " + ((SystemClock.elapsedRealtime() - taskLoggingStart) / 1000) + " seconds");
        for (Map.Entry<String, Pair<Integer, Long>> entry : taskTotalMap.entrySet()) {
            StringBuilder stars = new StringBuilder();
            int i = 0;
            // The bar has one star per full 100 ms plus one: 250 ms gives 250 / 100 = 2, so i runs
            // from 0 to 2 and prints three stars.
            while (i <= ((int) (entry.getValue().second.longValue() / 100))) {
                stars.append("*");
                i++;
            }
            print(2, TASKDEBUG, "Amount of calls: " + entry.getValue().first + " :Elapsed time (mS): " + entry.getValue().second + " :" + entry.getKey() + " " + stars.toString());
        }
        print(2, TASKDEBUG, "--------------------------------END-----------------------------");
        clearTaskLog();
        taskLogging = false;
    }

    public static void clearTaskLog() {
        taskList.clear();
        taskTotalMap.clear();
    }

    public static void userEvent(String message, String sender) {
        print(2, TASKDEBUG, "---------------------------- " + message + ": " + sender + " ------------------------");
    }

    public static String formatBundle(Bundle data) {
        if (data == null) {
            return "null";
        }
        // touching the bundle unparcels it so toString() shows its contents
        data.get("");
        return data.toString();
    }

    public static boolean isTaskLoggingActive() {
        return taskLogging;
    }

    private static void print(int priority, String tag, String msg) {
        // A null message prints nothing.
        if (msg != null) {
            while (true) {
                // Messages longer than 4000 characters are printed as several log entries of at
                // most 4000 characters each.
                if (msg.length() <= 4000) {
                    break;
                }
                String logLineString = msg.substring(0, 4000);
                // Each chunk ends at the last newline (char 10) within the first 4000 characters,
                // and that newline is dropped; without one, the cut falls at 4000. For example, a
                // 5000-character message whose last such newline is at index 3000 prints 3000
                // characters, then continues from index 3001 with 1999 left.
                int lineIndex = logLineString.lastIndexOf(10);
                if (lineIndex >= 0) {
                    logLineString = logLineString.substring(0, lineIndex);
                    lineIndex++;
                } else {
                    lineIndex = 4000;
                }
                Log.println(priority, tag, logLineString);
                msg = msg.substring(lineIndex);
            }
            Log.println(priority, tag, msg);
        }
    }
}
