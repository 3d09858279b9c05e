package com.obrefen.jytvplay;

import android.content.Context;

/**
 * Every hook returns without acting, and login never invokes its listener.
 */
public class JyThirdApi implements IJYThirdCallApi {
    @Override
    public void callServicePages(String strUrl, String imgPath, Context context) {

    }

    @Override
    public void login(Context context, IJYThirdLoginListener bcb, boolean bActivity) {
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public void callPayPages(Context context, String roomId, String type) {

    }
}
