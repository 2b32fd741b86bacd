/*
 * Builds the shared Retrofit instances and the handlers that unwrap HttpResult responses. All
 * instances read the lubo.api.url system property for their base URL, except the IP instance,
 * which reads lubo.ip.url. ResultObserver serves endpoints that return Observable, and
 * HttpCallback serves those that return Call. Both send a false status to a failure hook, a null
 * result to onEmpty and anything else to onSuccess. Every client's interceptor reads the single
 * accessToken field, which only getTokenApiService loads. Once it is loaded, requests from every
 * instance carry the auth headers.
 */
package com.quateno.lubo.network

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.alibaba.android.arouter.launcher.ARouter
import com.cydario.Logger
import com.google.gson.Gson
import com.quateno.lubo.MyApplication
import com.quateno.lubo.R
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.constant.ARouterConstant
import com.quateno.lubo.util.RequestUtils
import com.quateno.lubo.util.SpUtils

import io.reactivex.Observer

import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    /**
     * @Description 网络请求结果的监听
     */
    abstract class ResultObserver<T> : Observer<HttpResult<T>> {
        override fun onNext(result: HttpResult<T>) {
            handleResult(result)
        }

        /**
         * Branching on errorCode only adds the login redirect for 3003 and 3004; every other code,
         * listed or not, just reaches onFail. A null or empty info is set to "" so that onFail
         * always gets a string.
         */
        open fun handleResult(result: HttpResult<T>) {
            if (!result.isStatus) {
                if (TextUtils.isEmpty(result.info)) {
                    result.info = ""
                }
                when (result.errorCode) {
                    2005 -> onFail(result)
                    1001, 1002, 1003 -> onFail(result)
                    //客户端接收Token过期或作废 直接跳转到登录页
                    3003, 3004 -> {
                        onFail(result)
                        Logger.errorWithTag("nan", ":[为啥没跳呢]")
                        // This navigation runs after onFail, so subclasses see the failure before
                        // the login screen with start_status 1 opens.
                        ARouter.getInstance().build(ARouterConstant.LOGIN)
                                .withInt("start_status", 1)
                                .navigation()
                    }
                    else -> onFail(result)
                }

            } else {  //isStatus true 相应成功
                if (result.result == null) {
                    onEmpty() //接口正常，但result为null，代表数据为空
                } else {
                    // A null check cannot smart-cast a mutable property, hence the assertion on
                    // the second read.
                    onSuccess(result.result!!) //接口正常，有result key 值，result有值 ，直接进行处理result的值
                }

            }
        }

        abstract fun onSuccess(result: T)
        open fun onFail(result: HttpResult<T>) {
            Logger.errorWithTag("ResultCallback-onFail", result.info)
        }

        /**
         * Any stream error, whether from the network or from parsing, becomes a synthetic
         * HttpResult with only info set. An onFail override must therefore not assume that
         * errorCode or status came from the server.
         */
        override fun onError(e: Throwable) {
            Logger.errorWithTag("nan", ":[" + e.javaClass.name + "]")
            val result = HttpResult<T>()
            result.info = "数据错误"
            onFail(result)
        }

        override fun onComplete() {}

        /**
         * @Description 数据为空
         */
        open fun onEmpty() {}

    }


    /**
     * @Description 网络请求结果的监听
     */
    abstract class HttpCallback<T>(private val activity: Activity) : Callback<HttpResult<T>> {
        override fun onResponse(call: Call<HttpResult<T>>, response: retrofit2.Response<HttpResult<T>>) {
            Logger.errorWithTag("onResponse", response.code().toString())
            // There are three outcomes. A 200 with a body is unwrapped like ResultObserver does,
            // and a non-200 opens a retry dialog. A 200 with a null body matches neither branch
            // and calls no hook.
            if (response.code() == 200 && response.body() != null) {
                val result = response.body()!!
                if (!result.isStatus) {
                    onError(result)
                } else if (result.result == null) {
                    onEmpty() //接口正常，但result为null，代表数据为空
                } else {
                    onSuccess(result.result!!)
                }
            } else if (response.code() != 200) {
                // Any exception from building or showing the dialog is swallowed, and the request
                // then ends with no hook called.
                try {
                    MaterialDialog.Builder(activity)
                            .title(R.string.dialog_hint)
                            .content(R.string.net_has_none)
                            .positiveText(R.string.dialog_retry)
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                                    dialog.dismiss()
                                    // A Retrofit Call runs only once, so a clone is enqueued with
                                    // this same callback; a repeated non-200 shows the dialog
                                    // again.
                                    call.clone().enqueue(this@HttpCallback)
                                }
                            })
                            .negativeText(R.string.dialog_cancel)
                            .onNegative(CancelCallListener(call))
                            .show()
                } catch (e: Exception) {
                }

            }
        }


        open fun onError(result: HttpResult<T>) {
            Logger.errorWithTag("ResultCallback-onError", result.info)
        }

        /**
         * Transport failures are only logged. No subclass hook runs and no retry dialog appears.
         */
        override fun onFailure(call: Call<HttpResult<T>>, t: Throwable) {
            Logger.errorWithTag("ResultCallback", "onFailure")
            Logger.errorWithTag("ResultCallback", t)
        }

        abstract fun onSuccess(result: T)

        /**
         * @Description 数据为空
         */
        open fun onEmpty() {}
    }

    private val retrofit: Retrofit
    /**
     * This instance is built without converter or call adapter factories, so only Retrofit's
     * built-in ones apply to it.
     */
    private val plainRetrofit: Retrofit
    private val ipRetrofit: Retrofit
    private val tokenRetrofit: Retrofit
    /**
     * An empty value means no auth headers are added. It is filled from the ACCESS_TOKEN
     * preference and changes only on the next getTokenApiService call.
     */
    private var accessToken = ""

    /**
     * Each call creates a new proxy on the shared instance.
     */
    fun getApiService(): ApiService
        = retrofit.create(ApiService::class.java)

    fun getIpApiService(): ApiService
        = ipRetrofit.create(ApiService::class.java)

    fun getTokenApiService(): ApiService {
            accessToken = SpUtils.getString(MyApplication.appContext, "ACCESS_TOKEN", "")
            return tokenRetrofit.create(ApiService::class.java)
        }

    /**
     * Because this is a getter, every read builds a new client and a new AuthInterceptor; the init
     * block reads it four times. Connect, read and write timeouts are each 30 seconds.
     */
    private val httpClient: okhttp3.OkHttpClient
        get() {
            val mOkHttpBuilder: okhttp3.OkHttpClient.Builder
            val mAuthInterceptor: Interceptor
            //添加公共请求参数
            mAuthInterceptor = AuthInterceptor()
            // Log信息拦截器
            val interceptor =
                    HttpLoggingInterceptor(mAuthInterceptor).setLevel(HttpLoggingInterceptor.Level.BODY)

            mOkHttpBuilder = okhttp3.OkHttpClient.Builder()
            mOkHttpBuilder.addInterceptor(mAuthInterceptor)
            // 设置请求读写的超时时间
            mOkHttpBuilder.connectTimeout(30, TimeUnit.SECONDS)
            mOkHttpBuilder.readTimeout(30, TimeUnit.SECONDS)
            mOkHttpBuilder.writeTimeout(30, TimeUnit.SECONDS)
            return mOkHttpBuilder.build()
        }

    /**
     * Also acts as a log sink, writing each message at error level under a fixed tag.
     */
    class AuthInterceptor : Interceptor, HttpLoggingInterceptor.Logger {


        override fun log(message: String) {
            Logger.errorWithTag("Retrofit Log", "OkHttp====Log:$message")
        }

        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {

            var request: Request = chain.request()
            // Headers are added only while a token is loaded, and the log masks the token. The
            // request is rebuilt with the same method and body plus ACCESS-TOKEN, a fixed
            // USER-AGENT and Connection: close, after RequestUtils.onTokenRequest is called.
            if (accessToken.length > 0) {
                Logger.errorWithTag("ACCESS-TOKEN", "******")
                RequestUtils.onTokenRequest()
                request = request.newBuilder().addHeader("ACCESS-TOKEN", accessToken)
                        .addHeader("USER-AGENT", "Mozilla/5.0 (compatible; MSIE 5.01; Windows NT 5.1)")
                        .addHeader("Connection", "close")
                        .method(request.method(),
                                request.body())
                        .build()
            }
            return chain.proceed(request)
        }
    }

    init {
        // Callbacks on the main thread, Retrofit's Android default, also on a host that is a plain JVM.
        val mainHandler = Handler(Looper.getMainLooper())
        // callbackExecutor governs Call.enqueue callbacks such as HttpCallback; Observable
        // threading is set by the subscriber.
        val mainThread = Executor { mainHandler.post(it) }
        // The default after the property name applies when the JVM property is unset.
        val apiUrl = System.getProperty("lubo.api.url", "https://api.app.example/1.0/")
        plainRetrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .client(httpClient)
                .build()
        // tokenRetrofit and retrofit are configured identically and differ only in which getter
        // hands them out.
        tokenRetrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainThread)
                .client(httpClient)
                .build()
        retrofit = Retrofit.Builder()
                .baseUrl(apiUrl)
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainThread)
                .client(httpClient)
                .build()
        // The base URL differs from the other three, so getIp resolves correctly only through
        // getIpApiService.
        ipRetrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("lubo.ip.url", "https://user.app.example/"))
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor(mainThread)
                .client(httpClient)
                .build()
    }
}
