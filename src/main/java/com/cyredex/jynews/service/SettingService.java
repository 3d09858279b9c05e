package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.AdEntity;
import com.cyredex.jynews.entity.FileUploadResult;
import com.cyredex.jynews.entity.WelcomeEntity;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * updaloadFile and uploadBrokeFile both post multipart data to set/pvupload. One builds the parts
 * from a map, the other takes a description plus one file part, and they read the reply
 * differently. In postFaBiaoGerenhao the arguments run timestamp then sign, the reverse of most
 * methods here, so callers must match that order. photos is sent as a single String field.
 */
public interface SettingService {
    /**
     * 获取欢迎图片
     *
     * @return
     */
    @GET("set")
    Call<WelcomeEntity> getWelcomePicture();

    /**
     * 按不同 position 获取不同的广告图
     *
     * @param position
     * @return
     */
    @GET("set/ad")
    Call<AdEntity> getAdinfo(@Query("position") String position);

    /**
     * 上传图片到服务器
     *
     * @param maps
     * @return
     */
    @Multipart
    @POST("set/pvupload")
    Call<FileUploadResult> updaloadFile(@PartMap Map<String, RequestBody> maps);

    /**
     * 曝光：提交内容
     *
     * @param title   曝光标题
     * @param content 内容
     * @param attach  附件地址
     * @param mobile  手机
     * @param ip
     * @param lng
     * @param lat
     * @return
     */
    @POST("set/broke")
    @FormUrlEncoded
    Call<String> postAddBrokenews(@Field("title") String title,
                                  @Field("content") String content,
                                  @Field("attach") String attach,
                                  @Field("lat") String lat,
                                  @Field("lng") String lng,
                                  @Field("mobile") String mobile,
                                  @Field("ip") String ip);

    /**
     * 曝光：通过Retrofit直接上传文件
     *
     * @param description
     * @param file
     * @return
     */
    @Multipart
    @POST("set/pvupload")
    Call<String> uploadBrokeFile(@Part("description") RequestBody description,
                                 @Part MultipartBody.Part file);


    /**
     * 个人号编辑发表
     *
     * @param post_title
     * @param post_content
     * @param address
     * @param lat
     * @param lng
     * @param postid
     * @param token 登录验证账号
     * @param sign
     * @param timestamp
     * @param photos 图片集
     * @return
     */
    @POST("mp/edit_post")
    @FormUrlEncoded
    Call<String> postFaBiaoGerenhao(@Field("post_title") String post_title,
                                    @Field("post_content") String post_content,
                                    @Field("address") String address,
                                    @Field("lat") String lat,
                                    @Field("lng") String lng,
                                    @Field("postid") String postid,
                                    @Field("token") String token,
                                    @Field("timestamp") String timestamp,
                                    @Field("sign") String sign,
                                    @Field("photos") String photos
    );

    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
