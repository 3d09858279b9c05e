package com.obrefen.jytvplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.ui.AdmireActivity;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.ui.Jumper;
import com.cyredex.jynews.ui.LoginActivity;
import com.obrefen.jytvplay.util.Models;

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
    public void login(Context context, final IJYThirdLoginListener bcb, boolean bActivity) {
        if (Global.getCurrentAccount() != null) {
            giveUser();
            bcb.connectWebsocket();
            return;
        }
        // LoginActivity calls the listener once the login succeeds; the module gets the user first
        LoginActivity.loginListener = new IJYThirdLoginListener() {
            @Override
            public void connectWebsocket() {
                giveUser();
                bcb.connectWebsocket();
            }
        };
        Jumper.PushTo(context, LoginActivity.class, "");
    }

    /** Hands the logged-in account to the module (WelcomeActivity gives it the token, then the account once loaded). */
    public static void giveUser() {
        AccountResult.DataBean account = Global.getCurrentAccount();
        Models.UserInfo user = new Models.UserInfo();
        user.userName = account.getNickname();
        user.userIcon = account.getAvatar();
        user.userToken = Global.getToken();
        user.phone = account.getUsername();
        user.bLogin = true;
        JytvAppManager.initGlobalData(user);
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
