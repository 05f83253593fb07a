package com.norvevo.timesaverz.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One question of a job rating and the user's answer, sent as JSON with submitJobFeedback.
 */
public class FeedbackItem {

    /**
     * The question as shown to the user.
     */
    @Expose
    @SerializedName("question")
    private String question;

    /**
     * The answer: "Yes", "No" or the recommendation score.
     */
    @Expose
    @SerializedName("answer")
    private String answer;

    /**
     * @param question the question as shown to the user.
     */
    public void setQuestion(String question) {
        this.question = question;
    }

    /**
     * @param answer the answer: "Yes", "No" or the recommendation score.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
