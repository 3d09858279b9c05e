/*
 * Declares the account endpoints as a Retrofit interface. Retrofit builds the implementation at
 * runtime, and each method returns a Call that sends one request to its relative path, under the
 * Retrofit instance's base URL, when executed or enqueued. @FormUrlEncoded methods put their
 * @Field arguments in a form body, and @GET methods put their @Query arguments in the URL.
 * Retrofit leaves out any argument passed as null, and sends non-String values such as
 * postDoBalance's int money in their string form. Every method except postLogin, postCheckRegist,
 * postRegist, postSendSMS and postDoThirdLogin carries the same token, sign and timestamp trio. A
 * Call runs only once, so clone it to retry.
 */
package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.AdviceListResult;
import com.cyredex.jynews.entity.CollectResult;
import com.cyredex.jynews.entity.HisResult;
import com.cyredex.jynews.entity.LoginResult;
import com.cyredex.jynews.entity.RegistResult;
import com.cyredex.jynews.entity.SignListEntity;
import com.cyredex.jynews.entity.SignResult;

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
import retrofit2.http.Query;

/**
 * 账号类操作
 */

public interface AccountService {
    //用户名密码登录
    @POST("user/login")
    @FormUrlEncoded
    Call<LoginResult> postLogin(@Field("username") String username,
                                @Field("password") String password,
                                @Field("os") String os,
                                @Field("ip") String ip,
                                @Field("equip") String equip,
                                @Field("phonemodel") String phonemodel,
                                @Field("channel_id") String clientid);

    // 检查手机号是否注册
    @POST("login?username=abc&password=123")
    @FormUrlEncoded
    Call<Boolean> postCheckRegist(@Field("username") String username);

    //注册
    @POST("user/register")
    @FormUrlEncoded
    Call<RegistResult> postRegist(@Field("username") String username,
                                  @Field("password") String password,
                                  @Field("code") String code);

    /**
     * Form-posts only the username to user/sendcode and reports the outcome as a SignResult, with
     * no token, sign or timestamp. postRegist, postDoThirdBindMobile and postResetPassword each
     * take a code field, which their own comments call the verification code.
     */
    @POST("user/sendcode")
    @FormUrlEncoded
    Call<SignResult> postSendSMS(@Field("username") String username);

    //根据token获取用户信息
    @POST("user/userinfo")
    @FormUrlEncoded
    Call<AccountResult> getAccountBytoken(@Field("token") String token,
                                          @Field("sign") String sign,
                                          @Field("timestamp") String timestamp);

    //获取收藏列表
    @GET("user/collectlist")
    Call<CollectResult> getCollectList(@Query("page") String page,
                                       @Query("token") String token,
                                       @Query("sign") String sign,
                                       @Query("timestamp") String timestamp);

    //获取签到信息
    @GET("user/signlist")
    Call<SignListEntity> getSignList(@Query("token") String token,
                                     @Query("sign") String sign,
                                     @Query("timestamp") String timestamp);

    //执行收藏
    @POST("user/collect")
    @FormUrlEncoded
    Call<String> postAddCollect(@Field("objectid") String objectid,
                                @Field("token") String token,
                                @Field("sign") String sign,
                                @Field("timestamp") String timestamp);

    //执行取消收藏
    @POST("user/delcollect")
    @FormUrlEncoded
    Call<String> postDeleteCollect(@Field("objectid") String objectid,
                                   @Field("token") String token,
                                   @Field("sign") String sign,
                                   @Field("timestamp") String timestamp);

    //获取历史记录列表
    @GET("user/historylist")
    Call<HisResult> getHisList(@Query("page") String page,
                               @Query("token") String token,
                               @Query("sign") String sign,
                               @Query("timestamp") String timestamp);

    //执行添加历史记录
    @POST("user/history")
    @FormUrlEncoded
    Call<String> postAddHis(@Field("objectid") String objectid,
                            @Field("token") String token,
                            @Field("sign") String sign,
                            @Field("timestamp") String timestamp);

    /**
     * 删除历史记录
     *
     * @param objectid
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("user/delhistory")
    @FormUrlEncoded
    Call<SignResult> postDeleteHis(
            @Field("objectid") String objectid,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 获取我的意见反馈
     *
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @GET("set/myadvice")
    Call<AdviceListResult> postDoMyAdvice(
            @Query("token") String token,
            @Query("sign") String sign,
            @Query("timestamp") String timestamp);

    /**
     * 执行意见反馈
     *
     * @param content
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("set/advice")
    @FormUrlEncoded
    Call<SignResult> postDoAdvice(
            @Field("content") String content,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 执行签到
     *
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("user/sign")
    @FormUrlEncoded
    Call<SignResult> postDoSign(@Field("token") String token,
                                @Field("sign") String sign,
                                @Field("timestamp") String timestamp);

    /**
     * 执行评分
     *
     * @param score
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("user/score")
    @FormUrlEncoded
    Call<String> postDoScore(@Field("score") String score,
                             @Field("token") String token,
                             @Field("sign") String sign,
                             @Field("timestamp") String timestamp);

    //用户头像文件上传
    @Multipart
    @POST("user/uploadavatar")
    Call<ResponseBody> uploadAvatarFile(@Query("token") String token,
                                        @Query("sign") String sign,
                                        @Query("timestamp") String timestamp,
                                        @Part("description") RequestBody description,
                                        @Part MultipartBody.Part file);

    /**
     * 更新用户信息
     * @param token
     * @param sign
     * @param timestamp
     * @param nickname
     * @param avatar
     * @param sex
     * @param birthday
     * @param score
     * @param coin
     * @param balance
     * @param user_signature
     * @param aliaccount
     * @param truename
     * @return
     */
    @POST("user/change")
    @FormUrlEncoded
    Call<String> postUpdateAccountInfo(@Field("token") String token,
                                       @Field("sign") String sign,
                                       @Field("timestamp") String timestamp,
                                       @Field("nickname") String nickname,
                                       @Field("avatar") String avatar,
                                       @Field("sex") String sex,
                                       @Field("birthday") String birthday,
                                       @Field("score") String score,
                                       @Field("coin") String coin,
                                       @Field("balance") String balance,
                                       @Field("user_signature") String user_signature,
                                       @Field("aliaccount") String aliaccount,
                                       @Field("truename") String truename);

    /**
     * 绑定/修改手机号
     * @param username 手机号
     * @param password 密码
     * @param code 验证码
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("user/bind_mobile")
    @FormUrlEncoded
    Call<SignResult> postDoThirdBindMobile(@Field("username") String username,
                                           @Field("password") String password,
                                           @Field("code") String code,
                                           @Field("token") String token,
                                           @Field("sign") String sign,
                                           @Field("timestamp") String timestamp);

    /**
     * 获取第三方账号信息
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("set/thirdpart_info")
    @FormUrlEncoded
    Call<String> postDoThird(@Field("token") String token,
                             @Field("sign") String sign,
                             @Field("timestamp") String timestamp);

    /**
     * 第三方账号登录
     * @param type 第三方接入类型
     * @param openid
     * @param unionid
     * @param nickname
     * @param head
     * @param sex
     * @param phonemodel
     * @param channel_id 推送id
     * @return
     */
    @POST("set/third_login")
    @FormUrlEncoded
    Call<LoginResult> postDoThirdLogin(@Field("type") String type,
                                       @Field("openid") String openid,
                                       @Field("unionid") String unionid,
                                       @Field("nickname") String nickname,
                                       @Field("head") String head,
                                       @Field("sex") String sex,
                                       @Field("phonemodel") String phonemodel,
                                       @Field("channel_id") String channel_id);

    /**
     * 绑定第三方账号
     * @param type 第三方接入类型
     * @param openid
     * @param unionid
     * @param nickname
     * @param head
     * @param sex
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("set/bind_thirdpart")
    @FormUrlEncoded
    Call<String> postDoThirdBind(@Field("type") String type,
                                 @Field("openid") String openid,
                                 @Field("unionid") String unionid,
                                 @Field("nickname") String nickname,
                                 @Field("head") String head,
                                 @Field("sex") String sex,
                                 @Field("token") String token,
                                 @Field("sign") String sign,
                                 @Field("timestamp") String timestamp);

    /**
     * 积分奖励
     * @param money 奖励数量
     * @param type 币种
     * @param target 目标
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("user/balance")
    @FormUrlEncoded
    Call<SignResult> postDoBalance(@Field("money") int money,
                                   @Field("type") String type,
                                   @Field("target") String target,
                                   @Field("token") String token,
                                   @Field("sign") String sign,
                                   @Field("timestamp") String timestamp);

    /**
     * 重置密码
     * @param token
     * @param sign
     * @param timestamp
     * @param username 手机号
     * @param password
     * @param code 验证码
     * @return
     */
    @POST("user/resetpassword")
    @FormUrlEncoded
    Call<SignResult> postResetPassword(@Field("token") String token,
                                       @Field("sign") String sign,
                                       @Field("timestamp") String timestamp,
                                       @Field("username") String username,
                                       @Field("password") String password,
                                       @Field("code") String code);
}
