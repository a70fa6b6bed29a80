/*
 * A hand with its related hands and the work plans, notices and recipes made from it.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

/**
 * Groups a hand's detail reply. The four lists start empty, so a reply lacking one of them gives
 * an empty list, while hand has no initial value and stays null when its key is absent.
 */
public class ObjDetailHNPModel {
    private ObjDetailModel hand;
    /**
     * Other hands linked to this one, each an ObjDetailModel like hand.
     */
    private ArrayList<ObjDetailModel> related_hand = new ArrayList<>();
    private ArrayList<WorkDetailModel> work = new ArrayList<>();
    private ArrayList<NoticeModel2> notice = new ArrayList<>();
    private ArrayList<FoodRecipeModel> recipe = new ArrayList<>();

    public ObjDetailModel getHand() {
        return hand;
    }

    public ArrayList<ObjDetailModel> getRelated_hand() {
        return related_hand;
    }

    public ArrayList<WorkDetailModel> getWork() {
        return work;
    }

    public ArrayList<NoticeModel2> getNotice() {
        return notice;
    }

    public ArrayList<FoodRecipeModel> getRecipe() {
        return recipe;
    }
}
