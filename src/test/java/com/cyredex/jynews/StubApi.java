package com.cyredex.jynews;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyredex.jynews.entity.AccountResult;
import com.cyredex.jynews.entity.LoginResult;
import com.cyredex.jynews.service.AccountService;
import com.cyredex.jynews.ui.Global;
import com.cyredex.jynews.utils.Md5Helper;
import com.cyredex.jynews.utils.SettingHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stubserver.ApiServer;

/** Test helpers: the API stand-in started and reset, its tables read, the main looper idled until a reply lands. */
public class StubApi {
    public static final String BASE = "https://api.newsapp.example:5566/index.php/api/";

    /** Starts the stand-in (once for the JVM) and brings it back to its data file. */
    public static void reset() throws Exception {
        try {
            ApiServer.start();
        } catch (BindException alreadyRunning) {
            // started by another Robolectric sandbox of this JVM
        }
        get("stub/reset");
        Global.setToken(null);
        Global.setCurrentAccount(null);
        Global.setCurrentSetting(SettingHelper.getDefaultAppSetting());
    }

    public static String get(String path) throws Exception {
        try (InputStream in = new URL(BASE + path).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** A table of the stand-in's state, as it holds it now. */
    public static JsonArray table(String name) throws Exception {
        return new JsonParser().parse(get("stub/table?name=" + name)).getAsJsonObject().getAsJsonArray("data");
    }

    /** Idles the main looper until the condition holds (Retrofit posts replies to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting", condition.call());
    }

    /** Logs a user in through the app's AccountService and keeps the token and account in Global, as LoginActivity does. */
    public static void login(String phone, String password) throws Exception {
        AccountService service = new Retrofit.Builder().baseUrl(BASE)
                .addConverterFactory(GsonConverterFactory.create()).build().create(AccountService.class);
        LoginResult login = service.postLogin(phone, password, "android", "", "", "", "").execute().body();
        String token = login.getData().getToken();
        String ts = Md5Helper.getTimeStamp();
        AccountResult account = service.getAccountBytoken(token, Md5Helper.getSignedString(token, ts), ts).execute().body();
        Global.setToken(token);
        Global.setCurrentAccount(account.getData());
    }
}
