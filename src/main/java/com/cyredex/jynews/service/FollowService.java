/*
 * Declares the Retrofit calls for followed accounts: listing the user's followed accounts,
 * following or unfollowing one by id, and fetching an account's latest posts. The list, follow and
 * unfollow calls form-post token, sign and timestamp, while getFollowNewsList is a plain GET that
 * carries only the id.
 */
package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.FollowNewsListResult;
import com.cyredex.jynews.entity.MyFollowMPListResult;
import com.cyredex.jynews.entity.SignResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * postDoFollowItem and postDoDisFollowItem take the same four fields in the same order and differ
 * only in path, so a caller can switch between them with one argument list.
 */
public interface FollowService {
    /**
     * 获取关注的公众号清单
     * @param token
     * @return
     */
    @POST("mp/mymplist")
    @FormUrlEncoded
    Call<MyFollowMPListResult> getMyMPList(@Field("token") String token,
                                           @Field("sign") String sign,
                                           @Field("timestamp") String timestamp);

    /**
     * 关注某个公众号
     * @param token
     * @param id
     * @return
     */
    @POST("mp/follow")
    @FormUrlEncoded
    Call<SignResult> postDoFollowItem(
            @Field("id") String id,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 取消关注某个公众号
     * @param token
     * @param id
     * @return
     */
    @POST("mp/unfollow")
    @FormUrlEncoded
    Call<SignResult> postDoDisFollowItem(@Field("id") String id,
                                         @Field("token") String token,
                                         @Field("sign") String sign,
                                         @Field("timestamp") String timestamp);

    /**
     * 获取公众号最新稿件列表
     * @param id
     * @return
     */
    @GET("mp/mpnews")
    Call<FollowNewsListResult> getFollowNewsList(@Query("id") String id);

}
