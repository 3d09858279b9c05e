// Stand-in for ShareSDK (not served here): only the members this app calls.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }

    /** No sign-in page is ever opened here, so there are no cookies to drop. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
