/*
 * Bridges this player module to a host app: init stores the Application and an IJYThirdCallApi in
 * static fields, and the share, login, pay and logout helpers only forward to that API.
 * initGlobalData starts the HuPuMountInterface statistics with the stored Application and copies
 * user fields into Globals.userInfo, which initUserInfo later overwrites in place. doEnterDetail
 * fetches a room by id and opens a playback screen chosen by the room's status and type. init must
 * run before any other method, since the static fields stay null until it does.
 */
package com.obrefen.jytvplay;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.obrefen.jytvplay.bean.RoomVo;
import com.obrefen.jytvplay.util.Globals;
import com.obrefen.jytvplay.util.Models;
import com.obrefen.jytvplay.util.MyLog;
import com.obrefen.jytvplay.vr.MD360PlayerActivity;
import com.welrozo.statistics.HuPuMountInterface;

public class TvApplication {

    private MyLog log = MyLog.getLogger("sqq");
    public static Application gContext;
    public static IJYThirdCallApi sThirdCallApi;


    /**
     * Replaces Globals.userInfo with a fresh object, so any earlier reference to the old object no
     * longer sees updates; userId and pageNum are not copied and are left as the new object sets
     * them.
     */
    public static  void initGlobalData(Models.UserInfo mUserInfo){

        // Passes gContext, so init must have been called first for the Application to be non-null
        // here.
        HuPuMountInterface.init(gContext, "", "YOUR_HUPU_APP_KEY");



        Globals.userInfo = new Models.UserInfo();
        Globals.userInfo.userName = mUserInfo.getUserName();
        Globals.userInfo.userIcon = mUserInfo.getUserIcon();
        Globals.userInfo.bLogin = mUserInfo.isbLogin();
        Globals.userInfo.userToken = mUserInfo.getUserToken();
        Globals.userInfo.phone = mUserInfo.getPhone();

    }


    /**
     * Writes into the existing Globals.userInfo rather than replacing it, and resets pageNum to 1
     * on every call; phone and userToken are left unchanged.
     */
    public static  void initUserInfo(String userName, String userIcon, int userId, boolean bLogin){
        Globals.userInfo.userName = userName;
        Globals.userInfo.userId = userId;
        Globals.userInfo.userIcon = userIcon;
        Globals.userInfo.pageNum = 1;
        Globals.userInfo.bLogin = bLogin;
    }

	public static void init(Application app,IJYThirdCallApi api){
		gContext =app;
        sThirdCallApi = api;
	}
	  /**
	   * Each of these forwarders throws NullPointerException if init has not yet set
	   * sThirdCallApi.
	   */
	  public static void doShare(String strUrl, String strText, Context context) {
          sThirdCallApi.callServicePages(strUrl,strText, context);
	  }

	  public static void doLogin(Context context, IJYThirdLoginListener listener, boolean isFullScreen) {
            sThirdCallApi.login(context, listener, isFullScreen);
	  }
  
	  public static void doPay(Context context,String strUrl) {
            // The third argument is always the fixed string "live".
            sThirdCallApi.callPayPages(context,strUrl,"live");
	  }
  
	  public static void doLogout(Context context) {
            sThirdCallApi.logout(context);
	  }


    public static void doEnterDetail(final Context activity , int id) {
        // The result arrives later through the handler, so this method returns before any screen
        // opens.
        CloudTestClient.getRoomDetail(id,new StreamResponseHandler()
        {
            @Override
            public void onOk(Object data) {
                super.onOk(data);
                // data  是 RoomVo 对象
                RoomVo mData = (RoomVo) data;
                // Status 1 opens RecPlayActivityExNew with the room under ROOMINFO; status 2
                // branches on type below; any other status opens nothing.
                if (mData.getRoom().getStatus()==1){
                    Intent i = new Intent(activity,RecPlayActivityExNew.class);
                    i.putExtra("ROOMINFO",mData.getRoom());
                    activity.startActivity(i);
                }
                else if (mData.getRoom().getStatus()==2){
                    // Type 1 plays a replay URL in the 360 player; any other type opens
                    // RecPlayActivityExNew with ISPLAYVIDEO set to true.
                    if (mData.getRoom().getType()==1){
                        // Only the first stream's replay URL is ever played; no stream is an empty url.
                        String url= mData.getRoom().getStreamList().isEmpty() ? null : mData.getRoom().getStreamList().get(0).getReplayUrl();

                        // TextUtils.isEmpty is true for both null and "", so both of those cases
                        // end in the toast.
                        if (!TextUtils.isEmpty(url)){
                            MD360PlayerActivity.startVideo(activity, Uri.parse(url));
                        }else {
                            Toast.makeText(activity,"empty url!",Toast.LENGTH_SHORT).show();
                        }

                    }else {

                        Intent i = new Intent();
                        i.putExtra("ISPLAYVIDEO",true);
                        i.putExtra("ROOMINFO",mData.getRoom());

                        i.setClass(activity,RecPlayActivityExNew.class);
                        activity.startActivity(i);
                    }
                }


            }

            @Override
            public void onFailure() {
                // The error toast appears only when Globals.msgError is set with flag -1; other
                // failures pass to the base handler with no message shown.
                if(Globals.msgError != null && Globals.msgError.flag == -1)
                {
                    Toast.makeText(activity,Globals.msgError.msg,Toast.LENGTH_LONG).show();
                }
                super.onFailure();
            }
        });



    }
}
