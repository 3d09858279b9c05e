/*
 * Holds one quiz question with its number, type, id, text, answer and options, each option
 * carrying its text and an integer count.
 */
package com.cyredex.jynews.ChongDing;

import java.io.Serializable;
import java.util.List;

/**
 * A "question" push of the live quiz; travels in a Bundle to QuestionActivity.
 */
public class QuestionBean implements Serializable {

    private String num;
    private int questype;
    private String quesid;
    private String question;
    private String answer;
    private List<OptionsBean> options;

    public String getNum() {
        return num;
    }

    public int getQuestype() {
        return questype;
    }

    public String getQuesid() {
        return quesid;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public List<OptionsBean> getOptions() {
        return options;
    }

    /**
     * An option of the question; count is the only numeric option field, while num, quesid and
     * answer on the question stay strings.
     */
    public static class OptionsBean implements Serializable {

        private String text;
        private int count;

        public String getText() {
            return text;
        }

        public int getCount() {
            return count;
        }
    }
}
