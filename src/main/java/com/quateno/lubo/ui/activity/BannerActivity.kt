/*
 * Shows a promotional web page in a WebView and lets the user long-press an image to save it. A
 * long press reaches openSaveDialog through LongClickListener. Confirming starts a worker thread
 * that downloads the image, writes it to external storage as a JPEG via saveBitmap and tries to
 * read a QR code from it. It then posts message 1 so the main-thread handler adds the file to the
 * gallery. The fields imageFile, qrResult and qrDecoded carry results from the worker thread to
 * the handler, so the download must finish before the message is sent.
 */
package com.quateno.lubo.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.orhanobut.dialogplus.OnClickListener
import com.orhanobut.dialogplus.ViewHolder
import com.cydario.Logger
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.GlobalHistogramBinarizer
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.quateno.lubo.R
import com.quateno.lubo.ui.mvp.BaseActivity
import com.quateno.lubo.widget.CustomWebView
import kotlinx.android.synthetic.main.activity_banner.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.EnumMap
import com.orhanobut.dialogplus.DialogPlus

class BannerActivity : BaseActivity()  {


    /**
     * Last QR code found by decodeQr; stays null until a decode succeeds.
     */
    private var qrResult: Result? = null
    /**
     * JPEG written by saveBitmap for the latest download. It is reset to null at the start of each
     * decodeImage and when the file cannot be opened, so the gallery step sees null when nothing
     * was written.
     */
    private var imageFile: File? = null
    private var url = ""

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {

            // Message 0 opens the help page only when the last decode found a QR code. Message 1
            // publishes the saved file to the gallery.
            if (msg.what == 0) {
                if (qrDecoded) {
                    Logger.errorWithTag("nan","识别图中二维码")
                    loadHelpPage()
                }
            } else if (msg.what == 1) {
                saveImageToGallery()
            }

        }
    }


    override fun getLayoutId(): Int = R.layout.activity_banner
    override fun initToolbar() {
        super.initToolbar()
        getStatusBar()?.titleBar(toolbar)?.init()
    }

    override fun initView() {

        iv_back.setOnClickListener { finish() }

        // The "path" extra chooses the page; a missing extra becomes empty and loadWebPage
        // replaces it with the default address.
        url = intent.getStringExtra("path") ?: ""
        loadWebPage()
    }

    private fun loadWebPage() {
        if (TextUtils.isEmpty(url)) {
            url = "https://m.promo.example/promotion/allocation/allotSplitScreen?channel_id=829"
        }
        Logger.errorWithTag("nan", ":[${url}]")
        web_view_banner!!.loadUrl(url)
        web_view_banner!!.isFocusable = true
        web_view_banner!!.isFocusableInTouchMode = true


        val webSetting = web_view_banner!!.settings
        webSetting.javaScriptEnabled = true

        //支持js操作 localstorage|sessionStorage
        webSetting.domStorageEnabled = true

        webSetting.defaultTextEncodingName = "utf-8"
        webSetting.savePassword = false
        webSetting.allowFileAccess = true

        //支持缩放
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true

        webSetting.loadWithOverviewMode = true
        webSetting.setDefaultZoom(WebSettings.ZoomDensity.FAR)

        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH)
        // Network images stay blocked during the first load; PageLoadClient lifts the block one
        // second after onPageFinished.
        webSetting.blockNetworkImage = true
        webSetting.setAppCacheEnabled(true)
        webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW



        // CustomWebView reports the URL of the long-pressed image through this callback.
        web_view_banner!!.setLongClickCallBackListener(LongClickListener())
        web_view_banner!!.webViewClient = PageLoadClient()
    }

    private var qrDecoded = false
    /**
     * Runs on the worker thread started from the dialog, because downloadBitmap does blocking
     * network I/O. When the download fails it returns false early, leaving qrResult and qrDecoded
     * at their previous values.
     */
    private fun decodeImage(url: String): Boolean {
        Logger.errorWithTag("nan","decodeImage-->${url}")
        imageFile = null
        val bitmap: Bitmap = downloadBitmap(url) ?: return false
        qrResult = decodeQr(bitmap)
        qrDecoded = qrResult != null
        return qrDecoded
    }


    @Suppress("DEPRECATION")
    private fun downloadBitmap(urlStr: String): Bitmap? {
        val connection: HttpURLConnection
        try {
            val url = URL(urlStr)
            // Only a 200 response is decoded; any other code or any exception gives null. The
            // connect timeout is 5000 ms and no read timeout is set.
            connection = url.openConnection() as HttpURLConnection
            //设置超时时间
            connection.connectTimeout = 5000
            //设置请求方式
            connection.requestMethod = "GET"
            //当连接成功时
            if (connection.responseCode==200){
                val inStream =connection.getInputStream()
                //获得图片
                val bitmap = inStream.use { BitmapFactory.decodeStream(it) }
                connection.disconnect()
                // Always written under the name "code", so each save overwrites the previous file.
                saveBitmap(bitmap,"code")
                return bitmap
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    //弹窗操作
    private fun openSaveDialog(imgUrl:String) {
        val contentHolder =ViewHolder(R.layout.dialog_save_img)
        Logger.errorWithTag("nan","showDialog")
        val dialog = DialogPlus.newDialog(this)
            .setContentHolder(contentHolder)
            .setCancelable(true)
            .setGravity(Gravity.CENTER)
            .setExpanded(true)
            .setOnClickListener(OnClickListener{ dialog1, v ->
                when (v.id) {
                    R.id.tv_dialog_submit_cancel -> {
                        Logger.errorWithTag("nan","取消")
                        dialog1.dismiss()
                    }
                    R.id.tv_dialog_submit_confirm -> {
                        Logger.errorWithTag("nan","保存图片")
                        // Download and decode run off the main thread. Message 1 is sent after
                        // decodeImage returns, whether or not it succeeded.
                        object : Thread() {
                            override fun run() {
                                decodeImage(imgUrl)
                                handler.sendEmptyMessage(1)

                            }
                        }.start()
                        dialog1.dismiss()
                    }

                }
            })
            .create()
        dialog.show()
    }

    //保存图片
    private fun saveBitmap(bitmap: Bitmap, bitName: String) {
        // The path is the root of external storage plus bitName and ".jpg", for example
        // ".../code.jpg".
        var fileName: String?
        fileName = Environment.getExternalStorageDirectory().toString() + "/" + bitName + ".jpg"

        imageFile = File(fileName)
        var fOut: FileOutputStream? = null
        try {
            fOut = FileOutputStream(imageFile!!)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            // With imageFile cleared, saveImageToGallery throws at its first !! and shows the
            // failure toast.
            imageFile = null
            return
        }
        //Bitmap.compress(格式, 图片质量, 写入的对象)
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        try {
            fOut!!.flush()
        } catch (e: IOException) {
            e.printStackTrace()

        }

        try {
            fOut!!.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    /**
     * Reached through the handler on the main thread. insertImage copies the file into the
     * MediaStore, and the scanner broadcast asks for the file path to be indexed. A null
     * imageFile, or any exception from the copy, lands in the catch and shows the failure toast.
     */
    fun saveImageToGallery() {
        try {
            MediaStore.Images.Media.insertImage(contentResolver, imageFile!!.absolutePath, "code", null)
            Logger.errorWithTag("nan",":[${Uri.parse("file://" + imageFile!!).toString()}]")

            // 通知图库更新
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFile!!))
            sendBroadcast(intent)

            Toast.makeText(this, "保存图片成功", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Logger.errorWithTag("nan","saveImageToGallery-->${e}")
            Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show()
        }

    }

    fun loadHelpPage() {
        // qrResult!! needs a prior successful decode; the handler only calls this when qrDecoded
        // is true.
        Logger.errorWithTag("nan","goIntent-->${qrResult!!.toString()}")

        web_view_banner!!.loadUrl("https://blog.example/article/details/53419366")
    }

    companion object {
        //解析图片中的二维码
        fun decodeQr(bitmap: Bitmap): Result? {
            // TRY_HARDER spends more time searching the image, and POSSIBLE_FORMATS limits the
            // reader to QR codes.
            val hints = EnumMap<DecodeHintType, Any>(DecodeHintType::class.java)
            hints[DecodeHintType.CHARACTER_SET] = "utf-8"
            hints[DecodeHintType.TRY_HARDER] = true
            //条码编码格式
            hints[DecodeHintType.POSSIBLE_FORMATS] = BarcodeFormat.QR_CODE
            var mResult: Result? = null
            // Copies every pixel into one int array, so a 1000x800 image needs 800000 ints, about
            // 3.2 MB.
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            val mSource = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
            // HybridBinarizer is tried first. If decode throws, the same source is retried with
            // GlobalHistogramBinarizer, and null is returned when both attempts fail.
            var mBinaryBitmap = BinaryBitmap(HybridBinarizer(mSource))
            val reader = QRCodeReader()
            try {
                mResult = reader.decode(mBinaryBitmap, hints)
            } catch (e: Exception) {
                e.printStackTrace()
                mBinaryBitmap = BinaryBitmap(GlobalHistogramBinarizer(mSource))
                try {
                    mResult = reader.decode(
                            mBinaryBitmap, hints)
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }

            }
            return mResult
        }

    }





    private inner class PageLoadClient : WebViewClient()  {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Logger.errorWithTag("nan","onPageFinished-->:[${url}]")
            // onPageFinished runs on the UI thread, so this Handler posts back to it. After 1000
            // ms images are unblocked and the WebView is made visible.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    view.settings.blockNetworkImage = false
                    web_view_banner.setVisibility(View.VISIBLE)

                }
            }, 1000)
        }


        override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
            super.onScaleChanged(view, oldScale, newScale)
            // After each zoom change the WebView asks for focus, both normally and in touch mode.
            view.requestFocus()
            view.requestFocusFromTouch()

        }
    }

    private inner class LongClickListener : CustomWebView.LongClickCallBack {
        override fun onLongClickCallBack(imgUrl: String) {
            openSaveDialog(imgUrl)
        }
    }
}
