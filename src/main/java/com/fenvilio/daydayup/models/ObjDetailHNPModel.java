/*
 * A hand with its related hands and the work plans, notices and recipes made from it.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class ObjDetailHNPModel {
    private ObjDetailModel hand;
    private ArrayList<ObjDetailModel> related_hand = new ArrayList<>();
    private ArrayList<WorkDetailModel> work = new ArrayList<>();
    private ArrayList<NoticeModel2> notice = new ArrayList<>();
    private ArrayList<FoodRecipeModel> recipe = new ArrayList<>();

    public ObjDetailModel getHand() {
        return hand;
    }

    public void setHand(ObjDetailModel hand) {
        this.hand = hand;
    }

    public ArrayList<ObjDetailModel> getRelated_hand() {
        return related_hand;
    }

    public void setRelated_hand(ArrayList<ObjDetailModel> related_hand) {
        this.related_hand = related_hand;
    }

    public ArrayList<WorkDetailModel> getWork() {
        return work;
    }

    public void setWork(ArrayList<WorkDetailModel> work) {
        this.work = work;
    }

    public ArrayList<NoticeModel2> getNotice() {
        return notice;
    }

    public void setNotice(ArrayList<NoticeModel2> notice) {
        this.notice = notice;
    }

    public ArrayList<FoodRecipeModel> getRecipe() {
        return recipe;
    }

    public void setRecipe(ArrayList<FoodRecipeModel> recipe) {
        this.recipe = recipe;
    }
}
