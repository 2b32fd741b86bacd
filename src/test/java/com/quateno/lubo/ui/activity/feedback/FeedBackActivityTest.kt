/*
 * Submits feedback through FeedBackActivity to a TestServer under a signed-in session. The outcome
 * is read from the latest toast and from whether the page finishes. withPicture grants camera and
 * storage permissions, taps the first image cell and answers the started picker with a file URI,
 * so the list then holds the picture plus the add cell. An uploaded picture is checked by fetching
 * it back from the server's files path.
 */
package com.quateno.lubo.ui.activity.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import com.quateno.lubo.R
import com.quateno.lubo.StandInSession
import com.quateno.lubo.TestServer
import com.quateno.lubo.ui.StandInData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = TestServer.start()

    @After
    fun tearDown() = server.stop()

    @Before
    fun setUp() {
        StandInSession.signIn()
    }

    private fun submit(activity: Activity, text: String) {
        activity.findViewById<EditText>(R.id.feedBackContent)!!.setText(text)
        activity.findViewById<android.view.View>(R.id.submitFeedBack)!!.performClick()
        // The wait ends on any toast, so the result text is read only after a reply or a local
        // failure produced one.
        StandInData.idleUntil { ShadowToast.getLatestToast() != null }
    }

    @Test
    fun feedbackWithoutPictureReachesTheServer() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        submit(activity, "播放时没有声音")
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // A successful submission closes the page.
        assertTrue(activity.isFinishing)
    }

    /** Opens the feedback page with one picture picked through the add-image entry. */
    private fun withPicture(picture: File): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.uploadImageList)!!
        // Position 0 is the add-image cell while no picture has been picked.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        // Hands the picked file's URI back as the picker's result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // One picked picture plus the add cell makes two items.
        assertEquals(2, list.adapter!!.itemCount)
        return activity
    }

    @Test
    fun feedbackWithOnePictureUploadsItFirst() {
        val activity = withPicture(File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) })
        submit(activity, "截图如附件")
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        // The test expects the upload to be stored under files/ with a 1- prefix, so shot.png is
        // fetched as 1-shot.png.
        val upload = URL("http://127.0.0.1:${server.port}/files/1-shot.png").openConnection() as HttpURLConnection
        assertEquals(200, upload.responseCode)
    }

    @Test
    fun aPictureThatCannotBeUploadedSaysSoAndKeepsThePage() {
        val picture = File(app.cacheDir, "gone.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val activity = withPicture(picture)
        picture.delete() // removed after it was picked
        submit(activity, "截图如附件")
        // The missing file makes the upload fail; the page stays open with its text and picture.
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun emptyFeedbackShowsTheServersRefusal() {
        val activity = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        submit(activity, "")
        // As the test name says, the refusal text comes from the server's answer to the empty
        // text, and the page stays open.
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }
}
