/*
 * Prepares a logged-in state for tests: login starts the server, empties every table, signs in,
 * then runs the app's loads and waits for their rows. signIn alone logs in on a server that is
 * already running.
 */
package com.quateno.lubo

import android.os.Looper
import com.aliyun.vodplayer.media.AliyunVodPlayer
import com.aliyun.vodplayer.media.IAliyunVodPlayer
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView
import com.quateno.dao.DaoMaster
import com.quateno.lubo.database.DatabaseManager
import com.quateno.lubo.network.DataLoader
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.ui.StandInData
import com.quateno.lubo.util.MD5
import com.quateno.lubo.util.SpUtils
import com.quateno.stub.ApiServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Test support: the demo user logged in on the stand-in server as LoginActivity does it, with the
 * data the start screens and the class tab load.
 */
object StandInSession {

    /** Starts a fresh stand-in server (stop it after the test) and logs in on it. */
    fun login(): ApiServer {
        val server = TestServer.start()
        // the database stays open across tests of one run: start each from empty tables
        val session = DatabaseManager.getSession()
        // Drop with ifExists and create with ifNotExists, so this works on a fresh or a used
        // database.
        DaoMaster.dropAllTables(session.database, true)
        DaoMaster.createAllTables(session.database, true)
        signIn()
        DataLoader.loadCourseData(0L)
        DataLoader.loadUserData()
        // the sections, as the class tab stores them
        DatabaseManager.sectionDao().insertOrReplaceInTx(RetrofitClient.getTokenApiService().getSectionList().blockingFirst().result)
        // Gives up after idleUntil's 30 s default and returns anyway, so a failed load shows up in
        // the test's own assertions.
        StandInData.idleUntil { DatabaseManager.chapterDao().count() > 0 && DatabaseManager.myCourseDao().count() > 0 }
        return server
    }

    /**
     * Logs the demo user in on the running stand-in server as LoginActivity does it and stores the token;
     * RetrofitClient then rereads it, so no load goes out with an earlier test's token. Returns the token.
     */
    fun signIn(): String {
        // !! makes an answer without a result throw here instead of storing a null token.
        val token = RetrofitClient.getApiService().login("13800000000", MD5.encrypt("123456"), "127.0.0.1").blockingFirst().result!!.token
        SpUtils.put(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", token)
        // Must follow the put above; its return value is not needed.
        RetrofitClient.getTokenApiService()
        return token
    }

    /** The state the Aliyun player stand-in reports. */
    fun playerState(view: AliyunVodPlayerView): IAliyunVodPlayer.PlayerState {
        val field = AliyunVodPlayerView::class.java.getDeclaredField("player")
        field.isAccessible = true
        return (field.get(view) as AliyunVodPlayer).playerState
    }

    /** Runs the main looper while network and download threads work. */
    fun settle(times: Int = 20) {
        repeat(times) {
            // idleFor also moves the looper clock 50 ms, so delayed posts fall due; the default 20
            // rounds cover about 1 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }
}
