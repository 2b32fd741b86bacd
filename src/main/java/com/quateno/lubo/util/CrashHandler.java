/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the previous
 * handler. A TimeoutException on the FinalizerWatchdogDaemon thread is only logged, and every
 * other uncaught exception is passed to the previous handler.
 */
package com.quateno.lubo.util;

import android.content.Context;

import com.cydario.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final String tag = CrashHandler.class.getSimpleName();
    //系统默认异常处理器
    private Thread.UncaughtExceptionHandler defaultHandler;
    //自定义的CrashHandler实例
    private static CrashHandler instance;
    //创建单例时使用的同步锁对象
    private static Object lock = new Object();
    //上下文对象
    private Context context;
    //用来自定义存储设备信息的对象
    private Map<String, String> deviceInfo = new HashMap<>();

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        synchronized (lock) {
            if (instance == null) {
                synchronized (lock) {
                    if (instance == null) {
                        instance = new CrashHandler();
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Call this once. A second call would store this instance as defaultHandler, and forwarding
     * would then recurse into itself.
     */
    public void init(Context context) {
        this.context = context;
        //获取系统默认的异常处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //将当前实例设置为系统默认的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Both the thread name and the exception type must match. Anything else, including other
        // exceptions on that thread, is forwarded.
        if (t.getName().equals("FinalizerWatchdogDaemon") && (e instanceof TimeoutException)) {
            Logger.errorWithTag(tag + ": error : ", e);
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
