package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.CommentEntity;
import com.cyredex.jynews.entity.MyCommentListResult;
import com.cyredex.jynews.entity.ReplyEntity;
import com.cyredex.jynews.entity.SignResult;
import com.cyredex.jynews.entity.UpVoteResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Comments, likes and notices. The objectid and type pair names the commented object, and
 * getAllComments, postDoComment, postDoLike and postDoDisLike must all get the same pair for the
 * same object. postDoComment uses to_uid and parentid to reply to another comment. getAllComments
 * and getReplyList send no token. getNoReadCount and postSetNoRead send a token without sign or
 * timestamp. The other write calls and the notice list send all three. Paging values are strings.
 */
public interface InteractiveService {

    /**
     * 根据 objectid 和 type 获取评论列表
     * @param objectid
     * @param type
     * @param page
     * @return
     */
    @GET("comment/index")
    Call<CommentEntity> getAllComments(@Query("objectid") String objectid,
                                       @Query("type") String type,
                                       @Query("page") String page);

    /**
     * 获取我的留言列表
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @GET("comment/mylist")
    Call<MyCommentListResult> getMyCommentList(
            @Query("token") String token,
            @Query("sign") String sign,
            @Query("timestamp") String timestamp);

    /**
     * 提交评论
     * @param toUid 被回复的用户id
     * @param parentId 父评论id
     * @param objectid 评论对象id
     * @param type 评论对象类型
     * @param content
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("comment/comment")
    @FormUrlEncoded
    Call<String> postDoComment(
            @Field("to_uid") String toUid,
            @Field("parentid") String parentId,
            @Field("objectid") String objectid,
            @Field("type") String type,
            @Field("content") String content,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 提交点赞
     * @param objectid
     * @param type
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("comment/do_like")
    @FormUrlEncoded
    Call<String> postDoLike(
            @Field("objectid") String objectid,
            @Field("type") String type,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 提交取消点赞
     * @param objectid
     * @param type
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("comment/do_unlike")
    @FormUrlEncoded
    Call<String> postDoDisLike(
            @Field("objectid") String objectid,
            @Field("type") String type,
            @Field("token") String token,
            @Field("sign") String sign,
            @Field("timestamp") String timestamp);

    /**
     * 获取用户未读消息数量
     * @param noticetype
     * @param token
     * @return
     */
    @GET("comment/noticecount")
    Call<String> getNoReadCount(@Query("noticetype") String noticetype,
                                @Query("token") String token);

    /**
     * 获取我的未读内容
     * @param noticetype
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @GET("comment/noticelist")
    Call<UpVoteResult> getNoticeList(@Query("noticetype") String noticetype,
                                  @Query("token") String token,
                                  @Query("sign") String sign,
                                  @Query("timestamp") String timestamp);

    /**
     * 标为已读
     * @param id 消息id
     * @param token
     * @return
     */
    @POST("comment/noticeread")
    @FormUrlEncoded
    Call<String> postSetNoRead(@Field("id") String id,
                               @Field("token") String token);

    /**
     * 删除通知
     * @param id 消息id
     * @param token
     * @param sign
     * @param timestamp
     * @return
     */
    @POST("comment/noticedel")
    @FormUrlEncoded
    Call<SignResult> postDelNotice(@Field("id") String id,
                                   @Field("token") String token,
                                   @Field("sign") String sign,
                                   @Field("timestamp") String timestamp);

    /**
     * 获取评论回复列表
     * @param objectid
     * @param type
     * @param order
     * @param page
     * @return
     */
    @GET("comment/replylist")
    Call<ReplyEntity> getReplyList(@Query("objectid") String objectid,
                               @Query("type") String type,
                               @Query("order") String order,
                             @Query("page") String page);

}
