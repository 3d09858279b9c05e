/*
 * Declares read-only GET calls for channels, paged news lists, refreshes, article detail, video
 * lists and update counts. Path segments in braces, channelid and post_id, are filled from @Path
 * arguments, which Retrofit URL-encodes and rejects when null. Null @Query arguments are simply
 * left out of the URL.
 */
package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.ChannelEntity;
import com.cyredex.jynews.entity.LastUpdateResult;
import com.cyredex.jynews.entity.NewsDetailEntity;
import com.cyredex.jynews.entity.NewsSummaryEntity;
import com.cyredex.jynews.entity.VodEntity;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * getNewsList and getNewsList2 send identical requests and differ only in return type: the first
 * is parsed into a NewsSummaryEntity and the second is handed back as a String. getVodList
 * likewise has a second overload that adds vid.
 */
public interface NewsService {
    //获取导航列表
    @GET("nav/{channelid}")
    Call<ChannelEntity> getChanelList(@Path("channelid") String channelid);

    //文章列表，分页加载
    @GET("news")
    Call<NewsSummaryEntity> getNewsList(
            @Query("nav_id") String nav_id,
            @Query("keyword") String keyword,
            @Query("page") String page,
            @Query("special_id") String special_id,
            @Query("first_date") String first_date,
            @Query("last_date") String last_date,
            @Query("action") String action);

    //文章列表，分页加载,返回字符串
    @GET("news")
    Call<String> getNewsList2(
            @Query("nav_id") String nav_id,
            @Query("keyword") String keyword,
            @Query("page") String page,
            @Query("special_id") String special_id,
            @Query("first_date") String first_date,
            @Query("last_date") String last_date,
            @Query("action") String action);


    //刷新及加载更多文章列表
    @GET("news/top_list")
    Call<NewsSummaryEntity> getNewsRefresh(@Query("nav_id") String nav_id, @Query("refleshtime") String refleshTime, @Query("last_date") String last_date);

    //读取指定文章内容
    @GET("news/{post_id}")
    Call<NewsDetailEntity> getNewsDetail(@Path("post_id") String post_id, @Query("token") String token, @Query("equip") String equip, @Query("isandroid") String isandroid);

    //读取视频列表
    @GET("news/videolist")
    Call<VodEntity> getVodList(@Query("id") String id);

    //读取视频列表
    @GET("news/videolist")
    Call<VodEntity> getVodList(@Query("id") String id, @Query("vid") String vid);

    //获取lastdate之后的更新数量
    @GET("news/get_last_post_count")
    Call<LastUpdateResult> getLastUpdateCount(@Query("lastdate") String lastdate);

    //获取公众号文章列表
    @GET("news/mp_news_list")
    Call<NewsSummaryEntity> getMpNewsList(@Query("page") String page, @Query("first_date") String first_date, @Query("last_date") String last_date, @Query("action") String action);
}
