/*
 * Declares the payment order and payment-check calls, each form-posting its fields along with the
 * user token.
 */
package com.cyredex.jynews.service;

import com.cyredex.jynews.entity.AliResult;
import com.cyredex.jynews.entity.WeiXinResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * postWxPayResult's path begins with a slash, so Retrofit resolves it from the host root rather
 * than below any path in the base URL.
 */
public interface PayService {

    /**
     * 微信充值下单接口
     * @param total_fee
     * @param remark
     * @param token
     * @return
     */
    @POST("pay/getweixinprepay")
    @FormUrlEncoded
    Call<WeiXinResult> postWeixinOrder(@Field("total_fee") int total_fee,
            @Field("remark") String remark,
            @Field("token") String token
    );

    /**
     * 微信充值流水查询结果检查接口
     * @param outTradeNo 订单号
     * @param token
     * @return
     */
    @POST("/pay/ispaid")
    @FormUrlEncoded
    Call<String> postWxPayResult(@Field("out_trade_no") String outTradeNo,
                                 @Field("token") String token
    );

    /**
     * Alipay twin of postWeixinOrder.
     */
    @POST("pay/getalipayprepay")
    @FormUrlEncoded
    Call<AliResult> postAliPayOrder(@Field("total_fee") int total_fee,
            @Field("remark") String remark,
            @Field("token") String token
    );
}
