/*
 * Maps a Q&A topic reply. data.topic describes the topic with its counts and follow state.
 * data.item lists its questions, each with one answer, its author and its counts. Only ItemBean is
 * Serializable, so a single question can go on its own into an Intent or Bundle, while the topic
 * and the wrappers cannot.
 */
package com.cyredex.jynews.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of question/question: a Q&A topic and its questions with answers.
 */
public class AllQaEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private TopicBean topic;
        private List<ItemBean> item;

        public TopicBean getTopic() {
            return topic;
        }

        public List<ItemBean> getItem() {
            return item;
        }

        public static class TopicBean {

            private String name;
            private String pic;
            private String avatar;
            private String intro;
            private String status;
            private String questions;
            private String answers;
            /**
             * isfollow is the only int of the topic; the question and answer counts stay strings.
             */
            private int isfollow;

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getIntro() {
                return intro;
            }

            public String getStatus() {
                return status;
            }

            public String getQuestions() {
                return questions;
            }

            public String getAnswers() {
                return answers;
            }

            public int getIsfollow() {
                return isfollow;
            }
        }

        /**
         * Holds both sides of one question: who asked it and with what avatar, and the answer with
         * its author's id, name, avatar and time.
         */
        public static class ItemBean implements Serializable {

            private String id;
            private String question;
            private String question_author;
            private String question_avatar;
            private String answer;
            private String answer_uid;
            private String answer_author;
            private String answer_avatar;
            /**
             * answer_time stays the reply's string, and no parsing happens here.
             */
            private String answer_time;
            private String comment_count;
            private String post_like;

            public String getId() {
                return id;
            }

            public String getQuestion() {
                return question;
            }

            public String getQuestion_author() {
                return question_author;
            }

            public String getQuestion_avatar() {
                return question_avatar;
            }

            public String getAnswer() {
                return answer;
            }

            public String getAnswer_uid() {
                return answer_uid;
            }

            public String getAnswer_author() {
                return answer_author;
            }

            public String getAnswer_avatar() {
                return answer_avatar;
            }

            public String getAnswer_time() {
                return answer_time;
            }

            public String getComment_count() {
                return comment_count;
            }

            public String getPost_like() {
                return post_like;
            }

            /**
             * post_like is the one mutable field, so a row's like count can be changed in place
             * without reloading the list.
             */
            public void setPost_like(String post_like) {
                this.post_like = post_like;
            }
        }
    }
}
