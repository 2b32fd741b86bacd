/*
 * Sets up process-wide state when the app starts: the application context goes into appContext,
 * then crash handling, ARouter routing and PushManager are initialised. A receiver is then
 * registered that forwards every connectivity broadcast to EventBus.
 */
package com.quateno.lubo

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.alibaba.android.arouter.launcher.ARouter
import com.cydario.PushManager
import com.quateno.lubo.util.CrashHandler
import com.quateno.lubo.util.EventBus
import com.quateno.lubo.util.NetworkUtils

class MyApplication : Application() {

    companion object {
        /**
         * The application context; DatabaseManager opens the database with it.
         */
        @JvmStatic
        lateinit var appContext: Context
    }

    override fun onCreate() {
        super.onCreate()
        // Set before the initialisers below run, so any of them that reads appContext finds it.
        // Reading a lateinit property before it is assigned throws
        // UninitializedPropertyAccessException.
        appContext = this
        CrashHandler.getInstance().init(this)
        ARouter.init(this)
        PushManager.init(this)
        // Each connectivity change is posted with NetworkUtils' network type for the screens
        // that follow it.
        registerReceiver(object : BroadcastReceiver() {
            // onReceive runs on the main thread, because no Handler is passed to registerReceiver.
            override fun onReceive(context: Context, intent: Intent) {
                EventBus.getInstance().post(EventBus.EventType.ON_NETWORK_STATE_CHANGE, NetworkUtils.getNetworkType(context))
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
