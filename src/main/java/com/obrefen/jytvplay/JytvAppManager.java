/*
 * init registers the app and host API with TvApplication, then stores user info. initGlobalData
 * alone refreshes the user, as after a later login.
 */
package com.obrefen.jytvplay;

import android.app.Application;

import com.obrefen.jytvplay.util.Models;

public class JytvAppManager {

    public static void init(Application app, IJYThirdCallApi thirdApi, Models.UserInfo userInfo) {
        TvApplication.init(app, thirdApi);
        initGlobalData(userInfo);
    }

    public static void initGlobalData(Models.UserInfo userInfo) {
        TvApplication.initGlobalData(userInfo);
    }
}
