package com.xiaomi.metoknlp.devicediscover;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * What one discovery run collects; build().toJson() is the report.
 */
public class ReportBuffer {
    private final JSONObject json = new JSONObject();

    public ReportBuffer setModel(String v) {
        return set("model", v);
    }

    public ReportBuffer setSystemVersion(String v) {
        return set("systemVersion", v);
    }

    public ReportBuffer setDeviceId(String v) {
        return set("deviceId", v);
    }

    public ReportBuffer setSecondaryId(String v) {
        return set("secondaryId", v);
    }

    public ReportBuffer setPrimaryId(String v) {
        return set("primaryId", v);
    }

    public ReportBuffer setNetworkType(int v) {
        return set("networkType", v);
    }

    public ReportBuffer setNetworkName(String v) {
        return set("networkName", v);
    }

    public void setGatewayAddress(String v) {
        set("gatewayAddress", v);
    }

    public void setGatewayDevice(String v) {
        set("gatewayDevice", v);
    }

    public void setDevices(List devices) {
        set("devices", new JSONArray(devices));
    }

    public void setRealIp(String v) {
        set("realIp", v);
    }

    /** Nothing more to add: the buffer is its own report. */
    public ReportBuffer build() {
        return this;
    }

    public JSONObject toJson() {
        return json;
    }

    private ReportBuffer set(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only non-finite numbers fail
        }
        return this;
    }
}
