/*
 * Builds a log line naming the calling file, line and method, then sends it to android.util.Log at
 * the level given by an int. The four wrappers each fix that level, and nothing is written until
 * enabled is set.
 */
package com.cydario;

import android.util.Log;

public class Logger {
  public static final String TAG = "a";
  /**
   * Public and static, so any code can turn logging on or off for the whole process.
   */
  public static boolean enabled = false;
  public static String prefix = "";

  public static void debug(Object desc) {
    log(2, null, desc);
  }

  public static void info(String tag, String desc) {
    log(3, tag, desc);
  }

  public static void error(Object desc) {
    log(5, null, desc);
  }

  public static void errorWithTag(String tag, Object desc) {
    log(5, tag, desc);
  }

  /**
   * 修改 tag 实现优先显示自定义的 TAG
   * Levels: 1 verbose, 2 debug, 3 info, 4 warn, 5 error.
   */
  public static void log(int type, String tag, Object desc) {
    if (!enabled) {
      return;
    }
    // Index 4 is expected to be the code that called one of the wrappers, since log is reached
    // through exactly one of them; calling log directly reports a frame one level further up.
    StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
    String fileName = traceElements[4].getFileName();
    String methodName = traceElements[4].getMethodName();
    int lineNumber = traceElements[4].getLineNumber();

    if (tag == null) {
      tag = fileName;
    }
    methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
    StringBuilder builder = new StringBuilder();
    builder
            .append("[ ")
            .append("(")
            .append(fileName)
            .append(":")
            .append(lineNumber)
            .append(")")
            .append("#")
            .append(methodName)
            .append(" ] ");

    // A null desc becomes a fixed placeholder; the null check below only matters when toString
    // itself returns null.
    String stringObj = desc == null ? "Log with null Object" : desc.toString();
    if (stringObj != null) {
      builder.append(stringObj);
    }
    String logStr = builder.toString();
    // Levels outside 1 to 5 fall to default and log nothing.
    switch (type) {
      case 2:
        Log.d(tag, logStr);
        break;
      case 3:
        Log.i(tag, logStr);
        break;
      case 4:
        Log.w(tag, logStr);
        break;
      case 5:
        Log.e(tag, logStr);
        break;
      case 1:
        Log.v(tag, logStr);
        break;
      default:
        break;
    }
  }

}
