package com.quateno.lubo.network

import com.quateno.lubo.bean.Agreement
import com.quateno.lubo.bean.AliSTS
import com.quateno.lubo.bean.BannerBean
import com.quateno.lubo.bean.Category
import com.quateno.lubo.bean.Chapter
import com.quateno.lubo.bean.Course
import com.quateno.lubo.bean.CourseClass
import com.quateno.lubo.bean.HtToken
import com.quateno.lubo.bean.HttpResult
import com.quateno.lubo.bean.IPBean
import com.quateno.lubo.bean.Information
import com.quateno.lubo.bean.MyCourse
import com.quateno.lubo.bean.News
import com.quateno.lubo.bean.OpenCourse
import com.quateno.lubo.bean.Question
import com.quateno.lubo.bean.QuestionChapter
import com.quateno.lubo.bean.Section
import com.quateno.lubo.bean.SectionComment
import com.quateno.lubo.bean.UpdateInfo
import com.quateno.lubo.bean.UserInfo
import com.quateno.lubo.bean.UserToken

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths are relative, so the host comes from the Retrofit instance that creates this interface. getIp
 * fetched through ipApiService resolves against a different base URL than every other endpoint.
 * Methods returning Call need no call adapter and pair with HttpCallback. The others depend on the
 * call adapter factory installed on the creating instance. Path values such as nowVersion, infoId
 * or roomId are written straight into the URL. Field and Query arguments declared nullable are
 * left out of the request when null. The two verification-code checks differ only in "public"
 * versus "Public" in the path.
 */
interface ApiService {
    //登陆接口
    @FormUrlEncoded
    @POST("public/login/")
    fun login(@Field("account") account: String?, @Field("password") password: String, @Field("last_ip") last_ip: String): Observable<HttpResult<UserToken>>

    //获取验证码接口
    @FormUrlEncoded
    @POST("public/getRegVerCode")
    fun getRegisterCode(@Field("phone") phone: String?): Observable<HttpResult<String>>

    //校验验证码
    @FormUrlEncoded
    @POST("public/checkVerCode")
    fun checkRegVerCode(@Field("phone") phone: String?, @Field("verCode") verCode: String): Observable<HttpResult<String>>

    //注册接口
    @FormUrlEncoded
    @POST("public/register")
    fun register(@Field("phone") phone: String?, @Field("password") password: String): Observable<HttpResult<String?>>

    //获取轮播banner列表
    @GET("Public/getBanners")
    fun getBanners(): Observable<HttpResult<List<BannerBean?>?>?>

    //课程分类
    @GET("course/getCategory")
    fun getCategoryList(): Observable<HttpResult<List<Category>>>

    //获取更新接口
    @GET("Public/checkUpdateNew/platform/1/nowVersion/{nowVersion}")
    fun getUpdateInfo(@Path("nowVersion") nowVersion: Int): Observable<HttpResult<UpdateInfo>>

    //消息列表
    @GET("personal/getNewsList/hasReadId/{hasReadId}/waitReadId/{waitReadId}")
    fun getNews(@Path("hasReadId") hasReadId: Long, @Path("waitReadId") waitReadId: Long): Observable<HttpResult<List<News>>>

    //消息已读
    @GET("personal/readNews/id/{id}")
    fun markNewsRead(@Path("id") id: Long): Observable<HttpResult<Int>>

    //未读消息条数
    @GET("personal/getWaitReadNewsCount")
    fun getWaitReadNewsCount(): Observable<HttpResult<Int>>

    //是否有直播课程
    @GET("course/isCourseLive")
    fun getMyCourses(): Observable<HttpResult<List<MyCourse>>>

    //验证码登录
    @FormUrlEncoded
    @POST("Public/CodeLogin")
    fun loginByCode(@Field("phone") phone: String?, @Field("verCode") verCode: String?, @Field("last_ip") lastIp: String?): Observable<HttpResult<UserToken>>

    //文件上传
    @Multipart
    @POST("public/uploadFile")
    fun uploadFile(@Part portrait: List<MultipartBody.Part?>): Call<HttpResult<String>>

    //修改头像
    @FormUrlEncoded
    @POST("personal/modPortrait/")
    fun updatePortrait(@Field("portrait") portrait: String?): Call<HttpResult<String>>

    //意见反馈
    @FormUrlEncoded
    @POST("personal/opinion")
    fun feedback(@Field("type") type: String?, @Field("content") content: String?,
                      @Field("pic") pic: String?, @Field("phone") phone: String?, @Field("mobileInfo") mobileInfo: String?,
                      @Field("from") from: Int): Observable<HttpResult<String>>

    //获取公开课列表
    @GET("course/getOCL/cateId/{cateId}/courseId/{courseId}")
    fun getOpenCourses(@Path("cateId") cateId: Long, @Path("courseId") courseId: Long): Observable<HttpResult<List<OpenCourse>>>

    //获取课程列表
    @GET("course/getCourse")
    fun getCourses(): Observable<HttpResult<List<Course>>>

    //忘记密码发送验证码
    @FormUrlEncoded
    @POST("Public/getforgetCode")
    fun getForgetCode(@Field("phone") phone: String?): Observable<HttpResult<String>>

    //校验验证码
    @FormUrlEncoded
    @POST("Public/checkVerCode")
    fun checkForgetVerCode(@Field("phone") phone: String?, @Field("verCode") verCode: String?): Observable<HttpResult<String>>

    //忘记密码修改密码
    @FormUrlEncoded
    @POST("Public/updatePwd")
    fun updatePassword(@Field("phone") phone: String?, @Field("password") password: String?): Observable<HttpResult<String>>

    //修改密码
    @FormUrlEncoded
    @POST("Personal/modPassword")
    fun modifyPassword(@Field("password1") password1: String?, @Field("password") password: String): Observable<HttpResult<String>>


    //章练习接口
    @GET("Sectionexam/getChapter")
    fun getChapter(@Query("id") class_id: Long): Observable<HttpResult<List<QuestionChapter>>>

    //题库列表
    @FormUrlEncoded
    @POST("Sectionexam/questionList")
    fun getQuestionList(@Field("type") type: Int, @Field("id") id: Long, @Field("class_id") class_id: Long): Observable<HttpResult<List<Question>>>

    //收藏/取消收藏
    @FormUrlEncoded
    @POST("Sectionexam/collection")
    fun collectQuestion(@Field("qid") qid: Long, @Field("act") act: String?): Observable<HttpResult<String>>

    //退出登录
    @FormUrlEncoded
    @POST("public/loginOut")
    fun logout(@Field("ip") ip: String?): Observable<HttpResult<String>>

    //获取金钥
    @GET("video/getAliPlaySTS")
    fun getAliPlaySts(): Call<HttpResult<AliSTS>>

    //获取课程详情
    @GET("course/getChapterList")
    fun getChapters(): Observable<HttpResult<List<Chapter>>>

    //获取课程详情
    @GET("course/getSectionList")
    fun getSectionList(): Observable<HttpResult<List<Section>>>

    //获取课程详情
    @GET("course/getClasses/courseId/{courseId}")
    fun getCourseClasses(@Path("courseId") courseId: Long): Call<HttpResult<List<CourseClass>>>

    //新闻资讯
    @GET("public/consult/infoId/{infoId}")
    fun getInformation(@Path("infoId") infoId: Long): Observable<HttpResult<List<Information>>>

    //开通协议
    @GET("course/Agreement")
    fun getAgreement(@Query("courseId") courseId: Long, @Query("classId") classId: Long): Observable<HttpResult<Agreement>>

    //获取答案
    @POST("Sectionexam/getAnwser")
    fun getAnswer(@Body body: RequestBody?): Observable<HttpResult<String>>

    //删除签章
    @GET("course/dellAgreement")
    fun deleteAgreement(@Query("courseId") courseId: Long, @Query("classId") classId: Long, @Query("path") path: String?): Observable<HttpResult<String>>

    //更新个人信息
    @FormUrlEncoded
    @POST("personal/manage")
    fun updatePersonalInfo(@Field("name") name: String?, @Field("sex") sex: String?, @Field("id_card_num") id_card_num: String?, @Field("address") address: String?, @Field("sos_name") sos_name: String?, @Field("sos_phone") sos_phone: String?): Call<HttpResult<String>>

    //讨论
    @GET("course/comment/sectionId/{sectionId}")
    fun getSectionComments(@Path("sectionId") sectionId: Long): Call<HttpResult<List<SectionComment>>>

    //个人 信息
    @GET("personal/manage")
    fun getUserInfo(): Observable<HttpResult<UserInfo>>

    //获取IP
    @GET("athena/oc/rest/getIP")
    fun getIp(): Observable<IPBean>

    //获取Talk_Fun_token
    @GET("video/getTalkFunToken/cid/{roomId}")
    fun getTalkFunToken(@Path("roomId") roomId: Int): Observable<HttpResult<HtToken?>>

}
