/*
 * The items of a discover slot or tag: hands (obj) and web pages (url).
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class ObjMessageModel {
    private String status;
    private String code;
    private String message;
    private ArrayList<DataBean> data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<DataBean> getData() {
        return data;
    }

    public void setData(ArrayList<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String type;
        private String title;
        private int hand_id;
        private ObjDetailModel obj;
        private String url;
        private String url_poster;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getHand_id() {
            return hand_id;
        }

        public void setHand_id(int hand_id) {
            this.hand_id = hand_id;
        }

        public ObjDetailModel getObj() {
            return obj;
        }

        public void setObj(ObjDetailModel obj) {
            this.obj = obj;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_poster() {
            return url_poster;
        }

        public void setUrl_poster(String url_poster) {
            this.url_poster = url_poster;
        }
    }
}
