/*
 * Shows an agreement or policy page in a WebView and, for agreements, lets the user confirm it
 * before playback starts. initView reads the intent extras into fields and uses type to choose a
 * path. Type 1 loads protocolUrl directly, with the privacy-policy title and no confirm button.
 * Any other type loads the bundled asset viewer with the PDF address appended and shows the
 * confirm button. That button calls submitProtocol, which reuses the stored courseId, classId,
 * pdfUrl, roomId and isLive to post the confirmation and open the matching player.
 */
package com.quateno.lubo.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.cydario.Logger
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.network.RetrofitClient
import com.quateno.lubo.sync.schedulers.SchedulerTransformers
import com.quateno.lubo.ui.mvp.BaseActivity
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_protocol_pdf.*

/**
 * 协议PDF查看界面
 */
class ProtocolPDFActivity : BaseActivity(){

    // Like the fields below, this is filled from intent extras in initView; missing extras default
    // to 0, false or null.
    private var courseId: Long = 0
    private var classId: Long = 0
    private var roomId: Int = 0
    private var type: Int = 0
    private var pdfUrl: String? = ""
    // Address handed to the asset viewer. It is empty when pdfUrl is null or empty, otherwise the
    // lubo.pdf.url system property (or its default base) followed by pdfUrl.
    private var tempPdfUrl: String = ""
    // Set from getBooleanExtra, so it is never null once initView has run. It picks the live or
    // the recorded player after confirmation.
    private var isLive: Boolean? = false
    /**
     * 预览协议
     */
    private var protocolUrl: String? = ""

    override fun initToolbar() {
        super.initToolbar()
        // The ?. calls skip the title-bar setup when getStatusBar returns null.
        super.getStatusBar()?.titleBar(toolbar)?.init()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        iv_back.setOnClickListener { finish() }
        pdfUrl = intent?.getStringExtra("pdfUrl")
        courseId = intent.getLongExtra("courseId",0)
        classId = intent.getLongExtra("classId",0)
        roomId = intent.getIntExtra("roomId",0)
        isLive = intent.getBooleanExtra("isLive",false)
        protocolUrl = intent?.getStringExtra("protocolUrl")
        type = intent.getIntExtra("type",0)

        if(type == 1){
            tv_title?.text = "隐私政策"
        }else{
            tv_title?.text = "观看协议"
        }


        val isLocalPdfViewer = type != 1
        web_view.settings.apply {
            javaScriptEnabled = true        //支持js
            allowFileAccess = isLocalPdfViewer          //设置可以访问文件
            allowFileAccessFromFileURLs = isLocalPdfViewer
            allowUniversalAccessFromFileURLs = isLocalPdfViewer
            savePassword = false            //关闭密码提示框
        }

        if(type == 1){
            web_view.loadUrl(protocolUrl)
            web_view.apply {
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        Logger.errorWithTag("nan", ":[$newProgress]")
                        /**
                         * 加载进度为100时，显示WebView
                         */
                        Handler().postDelayed({
                            // Each progress callback posts its own delayed check, so only the
                            // callback that reported 100 makes the view visible, 200 ms later.
                            if (newProgress == 100) {
                                web_view.visibility = View.VISIBLE
                            }
                        }, 200)
                    }
                }
            }
        }else{
            /**
             * 设置是否以可变倍的方式缩放
             */
            web_view.settings.setSupportZoom(true)
            /**
             * 设置是否显示出缩放控制器
             */
            web_view.settings.builtInZoomControls = true
            // 100 means 100 percent, so the viewer starts unscaled while the zoom controls above
            // still allow pinch and button zoom.
            web_view.setInitialScale(100)

            // For example, pdfUrl "a.pdf" with the property unset yields the default base plus
            // "a.pdf", and a null pdfUrl yields "".
            tempPdfUrl = if(TextUtils.isEmpty(pdfUrl)) "" else System.getProperty("lubo.pdf.url", "https://pdf-storage.example/") + pdfUrl
            Logger.errorWithTag("nan", "mTempPDFUrl :[${tempPdfUrl}]")
            // The address is appended raw after "?", so the asset page receives it as its query
            // string. When pdfUrl is empty, the query is empty.
            web_view.loadUrl("file:///android_asset/index.html?$tempPdfUrl")
            web_view.apply {
                webChromeClient = object : WebChromeClient() {
                    override fun onProgressChanged(view: WebView, newProgress: Int) {
                        super.onProgressChanged(view, newProgress)
                        Logger.errorWithTag("nan", ":[$newProgress]")
                        /**
                         * 加载进度为100时，显示WebView
                         */
                        Handler().postDelayed({
                            // Same pattern as the type 1 branch, but the view appears 3000 ms
                            // after progress reaches 100.
                            if (newProgress == 100) {
                                web_view.visibility = View.VISIBLE
                            }
                        }, 3000)
                    }
                }
            }
        }

        if(type == 1){
            btn_agreement.visibility = View.GONE
        }else{
            btn_agreement.visibility = View.VISIBLE
            btn_agreement.setOnClickListener {
                // 确认协议
                submitProtocol()
            }
        }
    }

    private fun submitProtocol() {
        // This returns before any request when pdfUrl is null or empty, so the pdfUrl!! below
        // cannot throw.
        if(TextUtils.isEmpty(pdfUrl)){
            return
        }

        // This posts courseId, classId and pdfUrl. Only a successful response moves the user on.
        RetrofitClient.getTokenApiService().deleteAgreement(courseId, classId, pdfUrl!!)
                .compose(SchedulerTransformers.ioMainTransformer())
                .subscribe(object : RetrofitClient.ResultObserver<String>() {
                    override fun onSuccess(result: String) {
                        Logger.errorWithTag("nan", "result :[$result]")
                        val intent = Intent()
                        // Live courses open LivePlayActivity with roomId and courseId; others open
                        // PlayActivity with courseId only. Both branches finish this screen, so
                        // Back skips it.
                        if (isLive!!){
                            intent.setClass(this@ProtocolPDFActivity,LivePlayActivity::class.java)
                            intent.putExtra("roomId",roomId)
                            intent.putExtra("courseId",courseId)
                            startActivity(intent)
                            finish()
                        }else{
                            intent.setClass(this@ProtocolPDFActivity,PlayActivity::class.java)
                            intent.putExtra("courseId",courseId)
                            startActivity(intent)
                            finish()
                        }
                    }

                    override fun onFail(result: HttpResult<String>) {
                        // On failure the screen stays open, so the user can press the button
                        // again.
                        showToast("数据错误")
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_protocol_pdf
    }


}
