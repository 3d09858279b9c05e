/*
 * Hooks the module calls into the host app: login with a callback, logout, a share or service
 * page, and a room's pay page.
 */
package com.obrefen.jytvplay;

import android.content.Context;

public interface IJYThirdCallApi {
    void login(Context context, IJYThirdLoginListener bcb, boolean bActivity);

    void logout(Context context);

    void callServicePages(String strUrl, String imgPath, Context context);

    void callPayPages(Context context, String roomId, String type);
}
