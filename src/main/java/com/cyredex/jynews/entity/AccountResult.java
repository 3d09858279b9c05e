/*
 * Maps the user/userinfo reply into a code, a message and the account data. Every account field is
 * a string except ismp. Setters exist only for nickname, avatar, sex, birthday, balance,
 * signature, Alipay account and real name, so these can be changed on the kept object without
 * fetching the reply again.
 */
package com.cyredex.jynews.entity;

/**
 * Reply of user/userinfo; data is the signed-in account that Global keeps.
 */
public class AccountResult {

    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The account itself; userid, username, score, isMerchant and ismp have only getters and keep
     * the values the reply gave.
     */
    public static class DataBean {

        private String userid;
        private String username;
        private String nickname;
        private String avatar;
        private String sex;
        private String birthday;
        /**
         * score and balance are strings, so any comparison or sum needs parsing by the caller.
         */
        private String score;
        private String balance;
        private String user_signature;
        private String aliaccount;
        private String truename;
        /**
         * isMerchant is a string while ismp is an int, and both pass through exactly as the reply
         * gives them.
         */
        private String isMerchant;
        private int ismp;

        public String getUserid() {
            return userid;
        }

        public String getUsername() {
            return username;
        }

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

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public void setBirthday(String birthday) {
            this.birthday = birthday;
        }

        public String getScore() {
            return score;
        }

        public String getBalance() {
            return balance;
        }

        /**
         * Only balance, not score, can be changed in place on the kept account.
         */
        public void setBalance(String balance) {
            this.balance = balance;
        }

        public String getUser_signature() {
            return user_signature;
        }

        public void setUser_signature(String user_signature) {
            this.user_signature = user_signature;
        }

        public String getAliaccount() {
            return aliaccount;
        }

        public void setAliaccount(String aliaccount) {
            this.aliaccount = aliaccount;
        }

        public String getTruename() {
            return truename;
        }

        public void setTruename(String truename) {
            this.truename = truename;
        }

        public String getIsMerchant() {
            return isMerchant;
        }

        public int getIsmp() {
            return ismp;
        }
    }
}
