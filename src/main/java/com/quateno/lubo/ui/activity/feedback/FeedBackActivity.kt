/*
 * Collects a feedback form (type, text, contact phone and up to nine images) and submits it
 * through FeedbackPresenter, uploading any images first on a background thread. selectedImages
 * backs the image grid and holds a placeholder "add" entry at its end until nine pictures are
 * chosen; tapping that cell asks for camera and storage permissions and opens the picker, limited
 * to remainingSlots. onActivityResult puts new picks in front of the placeholder and lowers
 * remainingSlots. The presenter answers through showMessage, which leaves the form open, or
 * showResult, which closes the screen.
 */
package com.quateno.lubo.ui.activity.feedback

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.quateno.lubo.R
import com.quateno.lubo.GlideProvider
import com.quateno.lubo.adapter.BaseRecyclerAdapter
import com.quateno.lubo.adapter.RecyclerViewHolder
import com.quateno.lubo.constant.UmengConstant
import com.quateno.lubo.dialog.PermissionDialog
import com.quateno.lubo.ui.activity.feedback.presenter.FeedbackPresenter
import com.quateno.lubo.ui.activity.feedback.view.FeedbackContract
import com.quateno.lubo.ui.mvp.AbsActivity
import com.quateno.lubo.ui.mvp.BasePresenter
import com.quateno.lubo.util.ApkInstaller
import com.quateno.lubo.util.DateFormatter
import com.quateno.lubo.util.GlideEngine
import com.quateno.lubo.widget.BaseItemDecoration
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import java.io.IOException

class FeedBackActivity : AbsActivity(), FeedbackContract.FeedbackView {
    override fun getPresenter(): BasePresenter<*> {
        return createPresenter()
    }

    protected fun createPresenter(): FeedbackPresenter {
        return FeedbackPresenter(this)
    }
    override fun initToolbar() {
        super.initToolbar()
        getStatusBar()?.titleBar(findViewById<Toolbar>(R.id.toolbar))?.init()

    }
    /**
     * Matched in onActivityResult to pick out the image picker's result.
     */
    private val requestCode: Int = 10002
    /**
     * How many more images may be picked; starts at nine and drops by the size of each batch
     * returned.
     */
    private var remainingSlots = 9
    /**
     * The same list object is handed to the adapter, so changes to it only show after
     * notifyDataSetChanged.
     */
    private val selectedImages = mutableListOf<Uri>()
    private lateinit var adapter: BaseRecyclerAdapter<Uri>
    override fun showMessage(message: String) {
        showToast(message)
    }
    override fun showResult(message: String) {
        showToast(message)
        findViewById<ImageView>(R.id.loading).alpha = 1f
        finish()
    }
    override fun initViews() {
        MobclickAgent.onEvent(this@FeedBackActivity,UmengConstant.CLICK_MY_PROBLEM_FEEDBACK)
        findViewById<TextView>(R.id.tv_title)?.text = "问题反馈"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            dismissLoading()
            finish()
        }
        // Placeholder entry shown as the "add image" button at the end of the list
        val addImageUri =
                (Uri.parse("android.resource://" + resources.getResourcePackageName(R.drawable.ic_add_box_black_48dp)
                        + '/' + resources.getResourceTypeName(R.drawable.ic_add_box_black_48dp) + '/' + resources.getResourceEntryName(R.drawable.ic_add_box_black_48dp)))
        // Added before the adapter exists, so the placeholder starts as the only item and
        // therefore the last one.
        selectedImages.add(addImageUri)
        // Pre-fills the contact field from default shared preferences; a missing key gives an
        // empty field.
        val phoneNumber = PreferenceManager.getDefaultSharedPreferences(this).getString("preference_user_phone", "")
        findViewById<EditText>(R.id.feedBackPhone).setText(phoneNumber)
        findViewById<RecyclerView>(R.id.uploadImageList).layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.uploadImageList).addItemDecoration(BaseItemDecoration())
        adapter = object : BaseRecyclerAdapter<Uri>(this, R.layout.item_image, selectedImages) {
            override fun bindItem(holder: RecyclerViewHolder, position: Int, item: Uri) {
                holder.itemView.tag = "{type:'offset',left:10,top:10,right:10,bottom:10}"
                GlideProvider.with(this@FeedBackActivity).load(item).into(holder.getView(R.id.imageView))
                holder.itemView.setOnClickListener {
                    // Only the last cell reacts, and only while slots remain; e.g. with three
                    // pictures the list has four items and position 3 is the placeholder. Once
                    // nine are chosen, remainingSlots is 0 and no cell opens the picker.
                    if (position == selectedImages.size - 1 && remainingSlots > 0)
                        // The picker opens only when all three permissions are granted; any
                        // refusal shows the storage-permission dialog instead.
                        RxPermissions(this@FeedBackActivity).request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                            if (it) {
                                openImagePicker()
                            } else {
                                PermissionDialog(this@FeedBackActivity).showStoragePermissionDialog()
                            }
                        }
                }

            }
        }
        findViewById<RecyclerView>(R.id.uploadImageList).adapter = adapter
        findViewById<Button>(R.id.submitFeedBack).setOnClickListener {
            // The loading indicator starts before the branch, so both the plain and the upload
            // path run with it shown.
            DateFormatter.startLoading(this, findViewById(R.id.loading))
            // Size 1 means only the placeholder is present, so the feedback is sent with no upload
            // and an empty image path.
            if (selectedImages.size == 1) {
                sendFeedback()
            } else {
                // The upload runs off the main thread; the failure message is posted back with
                // runOnUiThread.
                Thread(Runnable {
                    // Upload the pictures without the "add image" entry; the shown list stays as it is
                    val result = try { ApkInstaller().uploadImages(this@FeedBackActivity, selectedImages - addImageUri) } catch (e: IOException) { null }
                    // A failed upload sends no feedback and says so, as a refused feedback does
                    if (result?.result == null) runOnUiThread { showMessage(result?.info ?: "上传失败") } else sendFeedback(result.result!!)
                }).start()
            }
        }

    }
    /**
     * Builds a device description and passes it with the form fields to the presenter. The type
     * string is read from the feed_back_value array at the spinner's selected index, so that array
     * must match the spinner's entries one for one. If getAttachedPresenter gives null, nothing is
     * submitted.
     */
    private fun sendFeedback(imagePath: String = "") {

        val mobileInfo = "appVersion:" + 57.toString() + " - appVersionName:" + "2.13.6" + " - appModel:" + Build.BRAND + Build.MODEL + " - systemVersion:" + android.os.Build.VERSION.RELEASE
        (getAttachedPresenter() as FeedbackPresenter?)?.submitFeedback(resources.getStringArray(R.array.feed_back_value)[findViewById<Spinner>(R.id.feedBackType).selectedItemPosition],
                findViewById<EditText>(R.id.feedBackContent).text.toString(),
                imagePath,
                findViewById<EditText>(R.id.feedBackPhone).text.toString(),
                mobileInfo,
                3)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    /**
     * Allows only JPEG and PNG and at most remainingSlots picks, which keeps the total at or below
     * nine.
     */
    private fun openImagePicker() {
        Matisse.from(this@FeedBackActivity)
                .choose(MimeType.of(MimeType.JPEG, MimeType.PNG))
                .countable(true)
                .maxSelectable(remainingSlots)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(GlideEngine())
                .forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Ignores results for other request codes and results that carry no Intent.
        if (requestCode != this.requestCode || data == null) return
        val picked = Matisse.obtainResult(data)
        // Inserting at index 0 keeps the placeholder last; e.g. [a, add] plus picks [b, c] gives
        // [b, c, a, add], and remainingSlots goes from 8 to 6.
        selectedImages.addAll(0, picked)
        remainingSlots -= picked.size
        // Nine images reached: drop the "add image" entry
        if (selectedImages.size > 9) {
            // E.g. eight pictures held plus one picked gives ten items, with the placeholder at
            // index 9.
            selectedImages.removeAt(9)
        }
        adapter.notifyDataSetChanged()

    }
}
