package com.cyredex.jynews.ChongDing;

/**
 * Reply of win/answer: answerstatus 0 is a wrong answer; userelive 1 then means a revive kept the player in.
 */
public class CDAnswerBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int answerstatus;
        private int userelive;

        public int getAnswerstatus() {
            return answerstatus;
        }

        public int getUserelive() {
            return userelive;
        }
    }
}
