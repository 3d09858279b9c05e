/*
 * Holds an app information reply: an errcode and a code as ints, a message, and a nested DataBean
 * with start-up and display settings. Every member is a private field with a getter and setter
 * that only store and return it. An unset int therefore reads as 0, and an unset string or data
 * object reads as null. Field names keep their underscore forms, which a name-based JSON mapper
 * such as Gson matches by default.
 */
package com.cyredex.jynews.entity;

/**
 * description: APP信息APIBean
 */
public class InfoBean {

    /**
     * errcode and code are both ints, so when a source supplies neither, both read 0; a zero alone
     * cannot tell success from a missing field.
     */
    private int errcode;
    private int code;
    private String msg;
    /**
     * Null until set, so callers must check it before reading any DataBean field.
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
     * Static nested class, so it can be created without an enclosing InfoBean instance.
     */
    public static class DataBean {
        /**
         * picdomain and apidomain are held as given; nothing here checks their form or joins them
         * with other paths.
         */
        private String picdomain;
        private String loadingvideo;
        private String loadingpic;
        private String jump_type;
        private String target;
        private String apidomain;
        private String appstore_audit;
        private String appstore_audit2;
        /**
         * version is a string, so comparing two versions means parsing it first: plain string
         * comparison orders "10" before "9".
         */
        private String version;
        private String step_status;
        private String mp_tips;
        private String pc_tips;
        private String mp_royalties;
        /**
         * The win_* group mixes types. win_status and win_status2 are ints that default to 0,
         * while win_status3 is a string that defaults to null, so checks on them differ.
         */
        private String win_api;
        private int win_status;
        private String win_adpic;
        private String win_bannerpic;
        private String win_desc;
        /**
         * Start time kept as a string; parsing and comparison are left to callers.
         */
        private String win_begintime;
        private String bestshopping;
        private int win_status2;
        private String win_status3;
        /**
         * popup_status is an int that defaults to 0, while popup_pic and popup_url are strings
         * that stay null when unset.
         */
        private int popup_status;
        private String popup_pic;
        private String popup_url;

        public String getPicdomain() {
            return picdomain;
        }

        public void setPicdomain(String picdomain) {
            this.picdomain = picdomain;
        }

        /**
         * These loading accessors are ordered differently from the fields, but each still reads
         * and writes only its own field.
         */
        public String getLoadingpic() {
            return loadingpic;
        }

        public void setLoadingpic(String loadingpic) {
            this.loadingpic = loadingpic;
        }

        public String getLoadingvideo() {
            return loadingvideo;
        }

        public void setLoadingvideo(String loadingvideo) {
            this.loadingvideo = loadingvideo;
        }

        public String getJump_type() {
            return jump_type;
        }

        public void setJump_type(String jump_type) {
            this.jump_type = jump_type;
        }

        public String getTarget() {
            return target;
        }

        public void setTarget(String target) {
            this.target = target;
        }

        public String getApidomain() {
            return apidomain;
        }

        public void setApidomain(String apidomain) {
            this.apidomain = apidomain;
        }

        public String getAppstore_audit() {
            return appstore_audit;
        }

        public void setAppstore_audit(String appstore_audit) {
            this.appstore_audit = appstore_audit;
        }

        public String getAppstore_audit2() {
            return appstore_audit2;
        }

        public void setAppstore_audit2(String appstore_audit2) {
            this.appstore_audit2 = appstore_audit2;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getStep_status() {
            return step_status;
        }

        public void setStep_status(String step_status) {
            this.step_status = step_status;
        }

        public String getMp_tips() {
            return mp_tips;
        }

        public void setMp_tips(String mp_tips) {
            this.mp_tips = mp_tips;
        }

        public String getPc_tips() {
            return pc_tips;
        }

        public void setPc_tips(String pc_tips) {
            this.pc_tips = pc_tips;
        }

        public String getMp_royalties() {
            return mp_royalties;
        }

        public void setMp_royalties(String mp_royalties) {
            this.mp_royalties = mp_royalties;
        }

        public String getWin_api() {
            return win_api;
        }

        public void setWin_api(String win_api) {
            this.win_api = win_api;
        }

        public int getWin_status() {
            return win_status;
        }

        public void setWin_status(int win_status) {
            this.win_status = win_status;
        }

        public String getWin_adpic() {
            return win_adpic;
        }

        public void setWin_adpic(String win_adpic) {
            this.win_adpic = win_adpic;
        }

        public String getWin_bannerpic() {
            return win_bannerpic;
        }

        public void setWin_bannerpic(String win_bannerpic) {
            this.win_bannerpic = win_bannerpic;
        }

        public String getWin_desc() {
            return win_desc;
        }

        public void setWin_desc(String win_desc) {
            this.win_desc = win_desc;
        }

        public String getWin_begintime() {
            return win_begintime;
        }

        public void setWin_begintime(String win_begintime) {
            this.win_begintime = win_begintime;
        }

        public String getBestshopping() {
            return bestshopping;
        }

        public void setBestshopping(String bestshopping) {
            this.bestshopping = bestshopping;
        }

        public int getWin_status2() {
            return win_status2;
        }

        public void setWin_status2(int win_status2) {
            this.win_status2 = win_status2;
        }

        public String getWin_status3() {
            return win_status3;
        }

        public void setWin_status3(String win_status3) {
            this.win_status3 = win_status3;
        }

        public int getPopup_status() {
            return popup_status;
        }

        public void setPopup_status(int popup_status) {
            this.popup_status = popup_status;
        }

        public String getPopup_pic() {
            return popup_pic;
        }

        public void setPopup_pic(String popup_pic) {
            this.popup_pic = popup_pic;
        }

        public String getPopup_url() {
            return popup_url;
        }

        public void setPopup_url(String popup_url) {
            this.popup_url = popup_url;
        }
    }

}
