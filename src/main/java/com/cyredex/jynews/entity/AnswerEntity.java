/*
 * Holds one question and its answer as plain strings: for each side a uid, author, avatar, text
 * and time, plus a separate record id. The accessors only store and return the fields, with no
 * checks.
 */
package com.cyredex.jynews.entity;

public class AnswerEntity {

    /**
     * Record id, kept apart from the two uid fields; as a string it gets no numeric checks.
     */
    private String id;
    private String question_uid;
    private String question_author;
    private String question_avatar;
    private String question;
    /**
     * The answer_* fields mirror the question_* ones for the replying side.
     */
    private String answer_uid;
    private String answer_author;
    private String answer_avatar;
    private String answer;
    /**
     * Both times are strings, so ordering and formatting are left to whoever reads them; an unset
     * time reads as null.
     */
    private String question_time;
    private String answer_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion_uid() {
        return question_uid;
    }

    public void setQuestion_uid(String question_uid) {
        this.question_uid = question_uid;
    }

    public String getQuestion_author() {
        return question_author;
    }

    public void setQuestion_author(String question_author) {
        this.question_author = question_author;
    }

    public String getQuestion_avatar() {
        return question_avatar;
    }

    public void setQuestion_avatar(String question_avatar) {
        this.question_avatar = question_avatar;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer_uid() {
        return answer_uid;
    }

    public void setAnswer_uid(String answer_uid) {
        this.answer_uid = answer_uid;
    }

    public String getAnswer_author() {
        return answer_author;
    }

    public void setAnswer_author(String answer_author) {
        this.answer_author = answer_author;
    }

    public String getAnswer_avatar() {
        return answer_avatar;
    }

    public void setAnswer_avatar(String answer_avatar) {
        this.answer_avatar = answer_avatar;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getQuestion_time() {
        return question_time;
    }

    public void setQuestion_time(String question_time) {
        this.question_time = question_time;
    }

    public String getAnswer_time() {
        return answer_time;
    }

    public void setAnswer_time(String answer_time) {
        this.answer_time = answer_time;
    }
}
