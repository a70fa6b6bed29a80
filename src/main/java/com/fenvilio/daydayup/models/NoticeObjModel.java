/*
 * Notice templates: an ItemsBean is one template (the obj of a notice finger).
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * NoticeObjModel and DataBean declare no fields, so ItemsBean is the only data type here;
 * NoticeModel2.prompt_objs lists it. Unlike the read-only models, it has a setter for each of its
 * five fields, so a template can be built or changed in code.
 */
public class NoticeObjModel {
    public static class DataBean {
        public static class ItemsBean implements Serializable {
            private static final long serialVersionUID = 1L;
            private int id;
            private String content;
            private int hand_id;
            private ArrayList<String> pics;
            /**
             * Steps reuse WorkDetailModel.StepsBean, which is Serializable, so an ItemsBean
             * survives Java serialization inside a notice.
             */
            private ArrayList<WorkDetailModel.StepsBean> steps;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public int getHand_id() {
                return hand_id;
            }

            public void setHand_id(int hand_id) {
                this.hand_id = hand_id;
            }

            public ArrayList<String> getPics() {
                return pics;
            }

            public void setPics(ArrayList<String> pics) {
                this.pics = pics;
            }

            public ArrayList<WorkDetailModel.StepsBean> getSteps() {
                return steps;
            }

            public void setSteps(ArrayList<WorkDetailModel.StepsBean> steps) {
                this.steps = steps;
            }
        }
    }
}
