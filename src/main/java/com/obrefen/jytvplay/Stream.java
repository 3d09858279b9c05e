/*
 * Wraps a JSON object and reads each field by key with optString, which gives an empty string for
 * a missing key. The viewer count comes from "reviewNum" and the support count from "supportNum",
 * and toString returns the JSON text.
 */
package com.obrefen.jytvplay;

import org.json.JSONObject;

public class Stream {
    private JSONObject data;

    public Stream(JSONObject data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return data.toString();
    }

    public String getRoomId() { return data.optString("roomId"); }

    public String getStreamId() {
        return data.optString("streamId");
    }

    public String getPublishUrl() {
        return data.optString("publishUrl");
    }

    public String getFlag() {
        return data.optString("flag");
    }

    public String getStreamHistoryId() {
        return data.optString("streamHistoryId");
    }

    public String getViewerCount() {
        return data.optString("reviewNum");
    }

    public String getSupportCount() {
        return data.optString("supportNum");
    }


}
