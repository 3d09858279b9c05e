/*
 * Holds the win/rank reply as a list of ranked players, each with a nickname, an avatar and won
 * cash, all as strings.
 */
package com.cyredex.jynews.ChongDing;

import java.util.List;

/**
 * Reply of win/rank: the quiz prize ranking.
 */
public class CDRankBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One ranking entry; wincash stays a string, so any formatting or sums are left to the caller.
     */
    public static class DataBean {

        private String nickname;
        private String avatar;
        private String wincash;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getWincash() {
            return wincash;
        }
    }
}
