/*
 * Declares the Retrofit endpoints for questions and answers, personal-account posts, books, step
 * counting, series and games. Each method yields a Call whose request goes to its relative path
 * when it is executed or enqueued. @GET methods send their @Query values in the URL, and
 * @FormUrlEncoded methods send their @Field values as a form body. The calls on the user's own
 * questions, answers and follows carry token, sign and timestamp, while book, series and game
 * reads send only ids, chapters, episodes or page numbers. Methods typed Call<String> hand back
 * the body as a String, and the others come back as entity objects.
 */
package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.AllQaEntity;
import com.cyredex.jynews.entity.AskEntity;
import com.cyredex.jynews.entity.BookContentEntity;
import com.cyredex.jynews.entity.BookEntity;
import com.cyredex.jynews.entity.ChapterEntity;
import com.cyredex.jynews.entity.GameEntity;
import com.cyredex.jynews.entity.MyAnswerEntity;
import com.cyredex.jynews.entity.MyAskEntity;
import com.cyredex.jynews.entity.MyFollowEntity;
import com.cyredex.jynews.entity.PlayDetailEntity;
import com.cyredex.jynews.entity.PlayEntity;
import com.cyredex.jynews.entity.SubPlayEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * getAskInfo and getAskList are each overloaded. Both versions of each hit the same path: the
 * short form sends only the id or page, and the longer form adds token, sign and timestamp.
 * Retrofit reads each method's annotations on its own, so two methods may share one path.
 */
public interface AppService {
    //根据新闻id获取问答列表
    @GET("question/question")
    Call<AllQaEntity> getAskInfo(@Query("id") String id);

    //根据新闻id获取问答列表
    @GET("question/question")
    Call<AllQaEntity> getAskInfo(@Query("id") String id,
                                 @Query("token") String token,
                                 @Query("sign") String sign,
                                 @Query("timestamp") String timestamp);

    //获取问答列表
    @GET("question/index")
    Call<AskEntity> getAskList(@Query("page") String page);

    //获取问答列表
    @GET("question/index")
    Call<AskEntity> getAskList(@Query("page") String page,
                               @Query("token") String token,
                               @Query("sign") String sign,
                               @Query("timestamp") String timestamp);

    //获取我的回答
    @GET("question/myanswer")
    Call<MyAnswerEntity> getMyAnswer(@Query("token") String token,
                                     @Query("sign") String sign,
                                     @Query("timestamp") String timestamp);

    //获取我的问题列表
    @GET("question/myquestion")
    Call<MyAskEntity> getMyAskList(@Query("token") String token,
                                   @Query("sign") String sign,
                                   @Query("timestamp") String timestamp);

    //获取关注列表
    @GET("question/myfollow")
    Call<MyFollowEntity> getMyFollow(@Query("token") String token,
                                     @Query("sign") String sign,
                                     @Query("timestamp") String timestamp);

    //删除个人号帖子
    @POST("mp/post_delete")
    @FormUrlEncoded
    Call<String> deleteMyFollow(@Field("id") String id,
                                @Field("sign") String sign,
                                @Field("token") String token,
                                @Field("timestamp") String timestamp);

    //提交回答
    @POST("question/answer")
    @FormUrlEncoded
    Call<String> postDoAnswer(@Field("answer") String answer,
                              @Field("topicid") String topicid,
                              @Field("questionid") String questionid,
                              @Field("token") String token,
                              @Field("sign") String sign,
                              @Field("timestamp") String timestamp);

    //删除回答
    @POST("question/delanswer")
    @FormUrlEncoded
    Call<String> postDeleteAnswer(@Field("topicid") String topicid,
                                  @Field("answer") String answerid,
                                  @Field("token") String token,
                                  @Field("sign") String sign,
                                  @Field("timestamp") String timestamp);

    //提交提问
    @POST("question/ask")
    @FormUrlEncoded
    Call<String> postDoAsk(@Field("question") String question,
                           @Field("topicid") String topicid,
                           @Field("token") String token,
                           @Field("sign") String sign,
                           @Field("timestamp") String timestamp);

    //删除提问
    @POST("question/delquestion")
    @FormUrlEncoded
    Call<String> postDeleteAsk(@Field("topicid") String topicid,
                               @Field("questionid") String questionid,
                               @Field("token") String token,
                               @Field("sign") String sign,
                               @Field("timestamp") String timestamp);

    //提交关注
    @POST("question/follow")
    @FormUrlEncoded
    Call<String> postDoFollow(@Field("topicid") String topicid,
                              @Field("token") String token,
                              @Field("sign") String sign,
                              @Field("timestamp") String timestamp);


    //提交取消关注
    @POST("question/unfollow")
    @FormUrlEncoded
    Call<String> postDoDisFollow(@Field("topicid") String topicid,
                                 @Field("token") String token,
                                 @Field("sign") String sign,
                                 @Field("timestamp") String timestamp);

    //个人号注册
    @POST("mp/register")
    @FormUrlEncoded
    Call<String> postGeRenHaoRegister(
            @Field("mobile") String mobile,
            @Field("password") String password,
            @Field("nickname") String nickname,
            @Field("realname") String realName,
            @Field("cardid") String cardid,
            @Field("type") String type,
            @Field("phonemodel") String phonemodel,
            @Field("channel_id") String channelid,
            @Field("code") String code,
            @Field("avatar") String avatar,
            @Field("intro") String intro,
            @Field("token") String token,
            @Field("aliaccount") String aliaccount);

    /**
     * 查询发表权限接口
     *
     * @return
     */
    @GET("set/index")
    Call<String> getFabiaoTip();

    /**
     * 根据id获取书籍信息
     *
     * @param id
     * @return
     */
    @GET("book/info")
    Call<BookEntity> getBookInfo(@Query("id") String id);

    /**
     * 根据id和章节获取章节内容
     *
     * @param id
     * @param chapter
     * @return
     */
    @GET("book/chapter")
    Call<BookContentEntity> getChapterInfo(@Query("id") String id,
                                           @Query("chapter") String chapter);

    /**
     * 获取文学列表
     *
     * @param page
     * @return
     */
    @GET("book/index")
    Call<BookEntity> getBookList(@Query("page") String page);

    /**
     * 获取小说章节列表
     *
     * @param parentid
     * @return
     */
    @GET("book/sub_index")
    Call<ChapterEntity> getChapterList(@Query("parentid") String parentid);

    /**
     * 获取所有个人号列表
     *
     * @param token
     * @param page
     * @return
     */
    @POST("mp/get_list")
    @FormUrlEncoded
    Call<String> getAllMPList(@Field("token") String token,
                              @Field("page") String page);

    /**
     * 查询单条帖子
     *
     * @param id
     * @return
     */
    @POST("mp/post_detail")
    @FormUrlEncoded
    Call<String> getMpMy(@Field("id") String id);

    /**
     * 获取个人号推荐列表
     *
     * @param token
     * @return
     */
    @POST("mp/get_recommend")
    @FormUrlEncoded
    Call<String> getGerenhaoTuijian(@Field("token") String token);

    /**
     * Fetches activity/stepCounter_init with no parameters and returns the raw body as a String.
     * It sends no device id, date or token, unlike postStep and getMyStepRecord, which both send
     * deviceid.
     */
    @GET("activity/stepCounter_init")
    Call<String> getMyStep();

    /**
     * 提交计步
     *
     * @param deviceid
     * @param date
     * @param stepcount
     * @param nickname
     * @return
     */
    @POST("activity/stepCounter_write")
    @FormUrlEncoded
    Call<String> postStep(@Field("deviceid") String deviceid,
                          @Field("date") String date,
                          @Field("stepcount") String stepcount,
                          @Field("nickname") String nickname);


    /**
     * Form-posts only a date to activity/stepCounter_rank, with no device or user id. The date
     * string is sent as the caller builds it, under the same field name that postStep uses.
     */
    @POST("activity/stepCounter_rank")
    @FormUrlEncoded
    Call<String> getMyStepRank(@Field("date") String date);

    /**
     * 根据设备id获取我的计步记录
     *
     * @param deviceid
     * @return
     */
    @POST("activity/stepCounter_my")
    @FormUrlEncoded
    Call<String> getMyStepRecord(@Field("deviceid") String deviceid);

    /**
     * 获取累计步数
     *
     * @return
     */
    @GET("activity/stepCount_record")
    Call<String> getMyStepTotal();

    /**
     * 获取所有用户步行总数
     *
     * @return
     */
    @GET("activity/stepCount_total")
    Call<String> getMyStepTotalAll();

    /**
     * 获取系列看点列表
     *
     * @param page
     * @return
     */
    @GET("play/index")
    Call<PlayEntity> getPlayList(@Query("page") String page);

    /**
     * 获取系列子列表
     *
     * @param parentid
     * @return
     */
    @GET("play/sub_index")
    Call<SubPlayEntity> getSubPlayList(@Query("parentid") String parentid);

    /**
     * 获取剧集列表
     *
     * @param id
     * @param episode
     * @return
     */
    @GET("play/episode")
    Call<PlayDetailEntity> getPlayDetailInfo(@Query("id") String id,
                                             @Query("episode") String episode);

    /**
     * Loads one page of the game list as a GameEntity. The page number travels as a String query
     * value, and Retrofit leaves a null page out of the URL.
     */
    @GET("game/index")
    Call<GameEntity> getGameList(@Query("page") String page);

    /**
     * Looks up one game by id but, unlike getGameList, returns the unparsed body as a String
     * rather than an entity.
     */
    @GET("game/info")
    Call<String> getGameInfo(@Query("id") String id);

}
