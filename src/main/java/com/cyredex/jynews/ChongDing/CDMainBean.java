/*
 * Holds the init reply that CDMainActivity parses with Gson: an envelope of errcode, code and msg
 * around data, which carries userinfo for the player and wininfo for the round. Gson fills the
 * private fields by name, so each field name must match its JSON key exactly, and a key with no
 * matching field is ignored. All three classes implement Serializable because CDMainActivity puts
 * the whole bean into a Bundle for CDActivity, and serializing it needs every nested object to be
 * serializable too.
 */
package com.cyredex.jynews.ChongDing;

import java.io.Serializable;

public class CDMainBean implements Serializable{

    /**
     * A numeric key missing from the reply leaves its field at 0.
     */
    private int errcode;
    private int code;
    private String msg;
    /**
     * Null when the reply has no data object; reFreshView then fails on getData() and the screen
     * closes.
     */
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested classes let Gson create them without an outer instance.
     */
    public static class DataBean implements Serializable {

        private UserinfoBean userinfo;
        private WininfoBean wininfo;

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public void setUserinfo(UserinfoBean userinfo) {
            this.userinfo = userinfo;
        }

        public WininfoBean getWininfo() {
            return wininfo;
        }

        public void setWininfo(WininfoBean wininfo) {
            this.wininfo = wininfo;
        }
        public static class WininfoBean implements Serializable{

            private String winid;
            /**
             * Date-time text that CDMainActivity converts with TimeUtils.dateToStamp to start the
             * countdown.
             */
            private String begintime;
            private int begintime_unix;
            /**
             * Kept as text and shown as-is between a currency sign and a label, so no number
             * formatting happens.
             */
            private String bonus;
            private String livesteam;
            private String state;
            private String isdead;
            /**
             * Passed to CDActivity as the people_num string extra.
             */
            private int totalcount;

            public String getWinid() {
                return winid;
            }

            public void setWinid(String winid) {
                this.winid = winid;
            }

            public String getBegintime() {
                return begintime;
            }

            public void setBegintime(String begintime) {
                this.begintime = begintime;
            }

            public String getBonus() {
                return bonus;
            }

            public void setBonus(String bonus) {
                this.bonus = bonus;
            }

            public String getLivesteam() {
                return livesteam;
            }

            public void setLivesteam(String livesteam) {
                this.livesteam = livesteam;
            }

            public String getState() {
                return state;
            }

            public void setState(String state) {
                this.state = state;
            }

            public String getIsdead() {
                return isdead;
            }

            public void setIsdead(String isdead) {
                this.isdead = isdead;
            }

            public int getTotalcount() {
                return totalcount;
            }

            public void setTotalcount(int totalcount) {
                this.totalcount = totalcount;
            }

            public int getBegintime_unix() {
                return begintime_unix;
            }

            public void setBegintime_unix(int begintime_unix) {
                this.begintime_unix = begintime_unix;
            }
        }
        public static class UserinfoBean implements Serializable{

            private String nickname;
            private String avatar;
            /**
             * truename, aliccount and idcard are forwarded to CDTiXianActivity as the name, ali
             * and id extras.
             */
            private String truename;
            private String aliccount;
            private String idcard;
            /**
             * Turned into text and shown directly in the lives view.
             */
            private int lifevalue;
            private String wincash;
            /**
             * Text shown after the currency sign and passed to CDTiXianActivity as the num extra;
             * after a RESULT_OK return the screen shows ¥ 0.0 without reloading this value.
             */
            private String winbalance;
            /**
             * Placed on the share image and passed as the code extra to CDInviteFriendsActivity.
             */
            private String invitecode;
            /**
             * Text set directly on the rank view.
             */
            private String weekrank;

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getTruename() {
                return truename;
            }

            public void setTruename(String truename) {
                this.truename = truename;
            }

            public String getAliccount() {
                return aliccount;
            }

            public void setAliccount(String aliccount) {
                this.aliccount = aliccount;
            }

            public String getIdcard() {
                return idcard;
            }

            public void setIdcard(String idcard) {
                this.idcard = idcard;
            }

            public int getLifevalue() {
                return lifevalue;
            }

            public void setLifevalue(int lifevalue) {
                this.lifevalue = lifevalue;
            }

            public String getWincash() {
                return wincash;
            }

            public void setWincash(String wincash) {
                this.wincash = wincash;
            }

            public String getWinbalance() {
                return winbalance;
            }

            public void setWinbalance(String winbalance) {
                this.winbalance = winbalance;
            }

            public String getInvitecode() {
                return invitecode;
            }

            public void setInvitecode(String invitecode) {
                this.invitecode = invitecode;
            }

            public String getWeekrank() {
                return weekrank;
            }

            public void setWeekrank(String weekrank) {
                this.weekrank = weekrank;
            }
        }
    }
}
