/*
 * Holds the questions put to the user: data.item lists ItemBean rows, each with its id, topicid,
 * question text, question_time and answer. All are read-only Strings, and any key the reply omits,
 * answer included, reads as null. There is no code or msg to check.
 */
package com.cyredex.jynews.entity;

import java.util.List;

/**
 * Reply of question/myanswer: questions put to me.
 */
public class MyAnswerEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<ItemBean> item;

        public List<ItemBean> getItem() {
            return item;
        }

        public static class ItemBean {

            private String id;
            private String topicid;
            private String question;
            private String question_time;
            private String answer;

            public String getId() {
                return id;
            }

            public String getTopicid() {
                return topicid;
            }

            public String getQuestion() {
                return question;
            }

            public String getQuestion_time() {
                return question_time;
            }

            public String getAnswer() {
                return answer;
            }
        }
    }
}
