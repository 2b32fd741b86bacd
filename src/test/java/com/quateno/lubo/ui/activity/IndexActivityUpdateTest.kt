/*
 * Checks IndexActivity's update prompt against two server seeds. The default seed announces a
 * newer version, and a copy with the version lowered to the installed one announces none. The
 * server is restarted between the two halves with the new seed's path.
 */
package com.quateno.lubo.ui.activity

import com.quateno.lubo.ui.StandInData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class IndexActivityUpdateTest {

    @After
    fun stopServer() = StandInData.stop()

    @Test
    fun aNewerVersionShowsTheUpdateDialogAndNoneShowsNothing() {
        StandInData.start()
        Robolectric.buildActivity(IndexActivity::class.java).setup()
        // The update check answers after setup, so the test idles until a dialog appears.
        StandInData.idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("有新的版本啦！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        // the installed version (57) is the newest the server knows
        StandInData.stop()
        // Drops the first dialog, so the final null check sees only dialogs from the second
        // screen.
        ShadowAlertDialog.reset()
        val seed = File.createTempFile("seed", ".json")
        // The replace matches the exact text, including its spacing. If the seed is written
        // differently, nothing changes and the second half would still see a newer version.
        seed.writeText(File("stubs/server/seed.json").readText().replace("\"versionCode\": 58", "\"versionCode\": 57"))
        StandInData.start(seed.path)
        Robolectric.buildActivity(IndexActivity::class.java).setup()
        // The condition never holds, so this idles for the full 2000, leaving time for a dialog
        // that must not appear.
        StandInData.idleUntil(2000) { false }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
