package com.obrefen.jytvplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyredex.jynews.ui.AdmireActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.LoginActivity;

/**
 * The host app's hooks: login through LoginActivity, share through Jumper.showShare, pay through
 * AdmireActivity. Logout does nothing.
 */
public class JyThirdApi implements IJYThirdCallApi {
    @Override
    public void callServicePages(String strUrl, String imgPath, Context context) {
        // TvApplication.doShare passes the share text here
        Jumper.showShare((Activity) context, imgPath, strUrl, "");
    }

    @Override
    public void login(Context context, IJYThirdLoginListener bcb, boolean bActivity) {
        if (Global.getCurrentAccount() != null) {
            bcb.connectWebsocket();
            return;
        }
        // LoginActivity calls the listener once the login succeeds
        LoginActivity.loginListener = bcb;
        Jumper.PushTo(context, LoginActivity.class, "");
    }

    @Override
    public void logout(Context context) {

    }

    @Override
    public void callPayPages(Context context, String roomId, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("admire_type", type);
        bundle.putString("target", roomId);
        Jumper.Goto(context, AdmireActivity.class, bundle);
    }
}
