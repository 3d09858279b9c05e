package sdk;

public class CustomerConfig {
    public static final String OBREFEN_SDK_VERSION = "1.0.26" + "_20160901-17_release";

    /**
     * Static fields are shared process-wide and start empty or false.
     */
    public static String CUSTOMER_PUBLISH_KEY = "";
    public static String CUSTOMER_PUBLISH_STREAMID = "";

    //userId设置 start
    public static String mUserProjectId = "";
    public static String mUserDeviceId = "";
    public static String mUserRoomId = "";
    public static String mUserRoomName = "";
    public static String mUserChannelId = "";
    public static String mUserMatchId = "";
    public static boolean mUserRegister = false;
    public static String mUserReserved = "";

    public static String getmUserProjectId() {
        return mUserProjectId;
    }

    /**
     * Null or empty input is ignored and the earlier value kept, so a set value can't be cleared
     * through these setters. The public fields can still be assigned directly.
     */
    public static void setmUserProjectId(String mUserProjectId) {
        if(null == mUserProjectId || mUserProjectId.isEmpty() ){

        }else {
            CustomerConfig.mUserProjectId = mUserProjectId;
        }
    }

    public static String getmUserDeviceId() {
        return mUserDeviceId;
    }

    public static void setmUserDeviceId(String mUserDeviceId) {
        if(null == mUserDeviceId || mUserDeviceId.isEmpty() ){

        }else {
            CustomerConfig.mUserDeviceId = mUserDeviceId;
        }
    }

    public static String getmUserRoomId() {
        return mUserRoomId;
    }

    public static void setmUserRoomId(String mUserRoomId) {
        if(null == mUserRoomId || mUserRoomId.isEmpty() ){

        }else {
            CustomerConfig.mUserRoomId = mUserRoomId;
        }
    }

    public static String getmUserRoomName() {
        return mUserRoomName;
    }

    public static void setmUserRoomName(String mUserRoomName) {
        if(null == mUserRoomName || mUserRoomName.isEmpty() ){

        }else {
            CustomerConfig.mUserRoomName = mUserRoomName;
        }
    }

    public static String getmUserChannelId() {
        return mUserChannelId;
    }

    public static void setmUserChannelId(String mUserChannelId) {
        if(null == mUserChannelId || mUserChannelId.isEmpty() ){

        }else {
            CustomerConfig.mUserChannelId = mUserChannelId;
        }
    }

    public static String getmUserMatchId() {
        return mUserMatchId;
    }

    public static void setmUserMatchId(String mUserMatchId) {
        if(null == mUserMatchId || mUserMatchId.isEmpty() ){

        }else {
            CustomerConfig.mUserMatchId = mUserMatchId;
        }
    }

    public static boolean ismUserRegister() {
        return mUserRegister;
    }

    /**
     * The only setter without a check; any value is stored.
     */
    public static void setmUserRegister(boolean mUserRegister) {
        CustomerConfig.mUserRegister = mUserRegister;
    }

    public static String getmUserReserved() {
        return mUserReserved;
    }

    public static void setmUserReserved(String mUserReserved) {
        if(null == mUserReserved || mUserReserved.isEmpty() ){

        }else {
            CustomerConfig.mUserReserved = mUserReserved;
        }
    }

    //userId设置 end

}
