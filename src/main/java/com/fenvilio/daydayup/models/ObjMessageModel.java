/*
 * The items of a discover slot or tag: hands (obj) and web pages (url).
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

/**
 * Carries its own envelope of status, code, message and data instead of using ResponseData, adding
 * code and making data a list; data is null, not empty, when the reply omits it.
 */
public class ObjMessageModel {
    private String status;
    private String code;
    private String message;
    private ArrayList<DataBean> data;

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    /**
     * One item; type tells whether the hand fields (hand_id, obj) or the page fields (url,
     * url_poster) apply.
     */
    public static class DataBean {
        private String type;
        private String title;
        private int hand_id;
        private ObjDetailModel obj;
        private String url;
        private String url_poster;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public int getHand_id() {
            return hand_id;
        }

        public ObjDetailModel getObj() {
            return obj;
        }

        public String getUrl() {
            return url;
        }

        public String getUrl_poster() {
            return url_poster;
        }
    }
}
