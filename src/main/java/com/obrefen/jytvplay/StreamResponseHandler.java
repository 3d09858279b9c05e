/*
 * Base callback for requests in which every method either does nothing or only logs, so a caller
 * overrides just the outcomes it handles. The room list, for instance, overrides only onOk and
 * onFailure(). The failure variants differ in what they report: a parse exception, a status code,
 * or a status code with the raw response body.
 */
package com.obrefen.jytvplay;

import android.util.Log;

import com.obrefen.jytvplay.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamResponseHandler {
    private MyLog log  = MyLog.getLogger("sqq");

    public void onSuccess(Stream stream){}

    public void onSuccess(){};

    public void onOk(Object obj){};

    public void onSuccess(JSONObject json){}

    public void onSuccess(String value){};

    public void onFailure(JSONException e){e.printStackTrace();}

    public void onFailure(){};

    public void onFailure(String value){
        Log.e("sqq" , "返回结果为空---------》"+value);
    }

    public void onFailure(Throwable e, int statusCode){
        log.e("--------statusCode = "+statusCode+"------>");
        e.printStackTrace();
    }

    public void onFailure(Throwable e,int statusCode, byte[] value){
        String result = "";
        // A null body leaves the logged result empty; otherwise the bytes are decoded with the
        // platform default charset.
        if(value != null){
            result = new String(value);
        }
        log.e("--------statusCode="+statusCode+"--throwable="+e.getMessage()+"---->result="+result);
        e.printStackTrace();
    }

    public void onFailure(Throwable e){
        e.printStackTrace();
    }
}
