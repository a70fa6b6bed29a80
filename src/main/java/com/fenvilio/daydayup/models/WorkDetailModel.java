/*
 * A work plan (a chore) of a family, or a work template of a hand: content, day and time, reminder,
 * repeat (loop), assignees, creator, pictures and steps.
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes one work plan or template as Gson reads it. Most fields are read-only; only id,
 * hand_id, date, time, content, to_user_obj and pics have setters, so code can fill those in. It
 * is Serializable together with StepsBean, so a plan can be passed whole.
 */
public class WorkDetailModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    /**
     * work_id is a second id besides id; nothing here copies one into the other.
     */
    private int work_id;
    private int user_id;
    private int hand_id;
    /**
     * date and time stay strings exactly as received; nothing here parses or checks them.
     */
    private String date;
    private String time;
    private String content;
    private String where;
    private String what;
    private int remind;
    private boolean is_attach;
    /**
     * is_loop says whether the plan repeats, and loop holds the repeat code as a string;
     * App.getWorkLoop maps such codes to display text and is null until loaded.
     */
    private boolean is_loop;
    private String loop;
    /**
     * is_overdue and days_overdue come from the server; neither is computed from date here.
     */
    private boolean is_overdue;
    private int days_overdue;
    private boolean family_picked;
    private ArrayList<CurrentUser> to_user_obj;
    private CurrentUser user;
    private ArrayList<String> pics;
    private ArrayList<String> attach;
    private String addition;
    private ArrayList<StepsBean> steps;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWork_id() {
        return work_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getHand_id() {
        return hand_id;
    }

    public void setHand_id(int hand_id) {
        this.hand_id = hand_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getWhere() {
        return where;
    }

    public String getWhat() {
        return what;
    }

    public int getRemind() {
        return remind;
    }

    /**
     * The boolean getters take the field names (is_attach, is_loop, is_overdue) rather than the
     * JavaBeans isXxx form; isFamily_picked is the one exception.
     */
    public boolean is_attach() {
        return is_attach;
    }

    public boolean is_loop() {
        return is_loop;
    }

    public String getLoop() {
        return loop;
    }

    public boolean is_overdue() {
        return is_overdue;
    }

    public int getDays_overdue() {
        return days_overdue;
    }

    public boolean isFamily_picked() {
        return family_picked;
    }

    public ArrayList<CurrentUser> getTo_user_obj() {
        return to_user_obj;
    }

    public void setTo_user_obj(ArrayList<CurrentUser> to_user_obj) {
        this.to_user_obj = to_user_obj;
    }

    public CurrentUser getUser() {
        return user;
    }

    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    public ArrayList<String> getAttach() {
        return attach;
    }

    public String getAddition() {
        return addition;
    }

    public ArrayList<StepsBean> getSteps() {
        return steps;
    }

    /**
     * One step: its text and its picture, both kept as strings without setters.
     */
    public static class StepsBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private String content;
        private String pic;

        public String getContent() {
            return content;
        }

        public String getPic() {
            return pic;
        }
    }
}
