/*
 * Carries the list of winners, each with a nickname and an avatar, from the quiz push to the
 * winner screen.
 */
package com.cyredex.jynews.ChongDing;

import java.io.Serializable;
import java.util.List;

/**
 * The "winner" push of the live quiz; travels in a Bundle to CDWinnerActivity.
 */
public class CDWinnerListBean implements Serializable {

    private List<WinnerlistBean> winnerlist;

    public List<WinnerlistBean> getWinnerlist() {
        return winnerlist;
    }

    public void setWinnerlist(List<WinnerlistBean> winnerlist) {
        this.winnerlist = winnerlist;
    }

    /**
     * Both this class and its wrapper implement Serializable, because writing the wrapper into an
     * Intent extra also serializes every list entry.
     */
    public static class WinnerlistBean implements Serializable {

        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
