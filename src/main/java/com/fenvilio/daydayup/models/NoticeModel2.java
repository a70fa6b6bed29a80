/*
 * A family notice: its text, photos (server-relative paths), the members it reminds, the
 * template it was made from, its creator and its time (milliseconds).
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds one notice as read from the server. All fields are read-only and filled by Gson from keys
 * of the same names. The class is Serializable so a notice can be passed whole, and RemindUserBean
 * and RoleModel are Serializable as well.
 */
public class NoticeModel2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String title;
    private ArrayList<String> photos;
    private ArrayList<RemindUserBean> remind_user;
    /**
     * The chosen templates arrive twice: prompt_ids as one string of ids and prompt_objs as the
     * templates themselves; nothing here derives one from the other or keeps them in step.
     */
    private String prompt_ids;
    private ArrayList<NoticeObjModel.DataBean.ItemsBean> prompt_objs;
    private long create_time;
    private CurrentUser user;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public ArrayList<RemindUserBean> getRemind_user() {
        return remind_user;
    }

    public String getPrompt_ids() {
        return prompt_ids;
    }

    public ArrayList<NoticeObjModel.DataBean.ItemsBean> getPrompt_objs() {
        return prompt_objs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public CurrentUser getUser() {
        return user;
    }

    /**
     * One reminded member; it has to stay Serializable, since it is written along with the notice
     * that holds it.
     */
    public static class RemindUserBean implements Serializable {
        private static final long serialVersionUID = 1L;
        private int id;
        private String phone;
        private String nickname;
        private String name;
        private RoleModel role;

        public int getId() {
            return id;
        }

        public String getPhone() {
            return phone;
        }

        public String getNickname() {
            return nickname;
        }

        public String getName() {
            return name;
        }

        public RoleModel getRole() {
            return role;
        }
    }
}
