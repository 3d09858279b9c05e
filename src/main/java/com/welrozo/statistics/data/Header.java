/*
 * Builds the JSON header sent with each upload batch: the token passed in, the app key and channel
 * from the analytics entry point, and the stored device id and location, plus device model, OS
 * release and time of building.
 */
package com.welrozo.statistics.data;

import android.os.Build;

import com.welrozo.statistics.HuPuMountInterface;
import com.welrozo.statistics.utils.MySharedPrefsMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of an upload batch: who sends it, from what device, and its token.
 */
public class Header {
    private final String token;

    public Header(String token) {
        this.token = token;
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("token", token);
            o.put("appkey", HuPuMountInterface.getAppKey());
            o.put("channel", HuPuMountInterface.getChannel());
            // The values come from shared preferences; a missing key gives an empty string.
            o.put("android_id", MySharedPrefsMgr.getString("android_id", ""));
            o.put("model", Build.MODEL);
            o.put("os", "android " + Build.VERSION.RELEASE);
            o.put("lat", MySharedPrefsMgr.getString("lat", ""));
            o.put("lng", MySharedPrefsMgr.getString("lng", ""));
            // The time the header was built, not the time of the events.
            o.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            // only non-finite numbers fail
        }
        return o.toString();
    }
}
