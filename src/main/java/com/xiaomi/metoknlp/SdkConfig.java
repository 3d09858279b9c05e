package com.xiaomi.metoknlp;

/**
 * Settings of the discovery SDK.
 */
public class SdkConfig {
    private static SdkConfig sInstance;

    private final String serverUrl = "https://api.example:5566";
    private final boolean enabled = true;

    public static synchronized SdkConfig getInstance() {
        if (sInstance == null) {
            sInstance = new SdkConfig();
        }
        return sInstance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
