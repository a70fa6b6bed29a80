/*
 * Carries one recipe record: order counts, scores, an id string, a title, a poster, material and
 * category string lists, and flags on the current user's relation to the recipe. It also holds
 * linked ObjFingerModel entries, WorkDetailModel step entries and an optional private_user. The
 * class has no logic beyond accessors. As a Serializable value, it writes its nested lists and
 * CurrentUser along with it.
 */
package com.fenvilio.daydayup.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FoodRecipeModel implements Serializable {
    private static final long serialVersionUID = -46625325948146871L;
    private int id;
    private int admin_order_count;
    private int admin_order_family;
    private int order_num;
    private int score;
    private int score_x;
    private int people_x;
    private String rid_x;
    private String title;
    private String poster;
    /**
     * material and cates start null until a setter fills them, unlike fingers and steps, which
     * start as empty lists.
     */
    private ArrayList<String> material;
    private ArrayList<String> cates;
    private boolean has_pic;
    private boolean is_fav; //是否有收藏该菜谱
    private boolean is_goodat; //是否擅长
    private boolean is_picked; //是否被点过
    private boolean family_picked; //是否被家族成员点过菜
    /**
     * Initialized so that getFingers and getSteps return a non-null list until a setter replaces
     * it.
     */
    private ArrayList<ObjFingerModel> fingers = new ArrayList<>();
    private ArrayList<WorkDetailModel.StepsBean> steps = new ArrayList<>();
    /**
     * Reuses CurrentUser as a nested value. It starts null and is independent of the shared
     * CurrentUser.getInstance object.
     */
    private CurrentUser private_user; // 私房菜信息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAdmin_order_count() {
        return admin_order_count;
    }

    public void setAdmin_order_count(int admin_order_count) {
        this.admin_order_count = admin_order_count;
    }

    public int getAdmin_order_family() {
        return admin_order_family;
    }

    public void setAdmin_order_family(int admin_order_family) {
        this.admin_order_family = admin_order_family;
    }

    public int getOrder_num() {
        return order_num;
    }

    public void setOrder_num(int order_num) {
        this.order_num = order_num;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScore_x() {
        return score_x;
    }

    public void setScore_x(int score_x) {
        this.score_x = score_x;
    }

    public int getPeople_x() {
        return people_x;
    }

    public void setPeople_x(int people_x) {
        this.people_x = people_x;
    }

    public String getRid_x() {
        return rid_x;
    }

    public void setRid_x(String rid_x) {
        this.rid_x = rid_x;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public ArrayList<String> getMaterial() {
        return material;
    }

    public void setMaterial(ArrayList<String> material) {
        this.material = material;
    }

    public ArrayList<String> getCates() {
        return cates;
    }

    public void setCates(ArrayList<String> cates) {
        this.cates = cates;
    }

    public boolean isHas_pic() {
        return has_pic;
    }

    public void setHas_pic(boolean has_pic) {
        this.has_pic = has_pic;
    }

    /**
     * Returns the same field as isIs_fav below, so either getter name reads one value and
     * setIs_fav changes both results.
     */
    public boolean is_fav() {
        return is_fav;
    }

    public void setIs_fav(boolean is_fav) {
        this.is_fav = is_fav;
    }

    /**
     * Returns the same field as isIs_goodat below, so setIs_goodat changes both results.
     */
    public boolean is_goodat() {
        return is_goodat;
    }

    public void setIs_goodat(boolean is_goodat) {
        this.is_goodat = is_goodat;
    }

    public CurrentUser getPrivate_user() {
        return private_user;
    }

    public void setPrivate_user(CurrentUser private_user) {
        this.private_user = private_user;
    }

    /**
     * Second getter name for is_fav, giving the flag both an is_fav() and an isIs_fav() accessor.
     */
    public boolean isIs_fav() {
        return is_fav;
    }

    public boolean isIs_goodat() {
        return is_goodat;
    }

    public boolean isIs_picked() {
        return is_picked;
    }

    public void setIs_picked(boolean is_picked) {
        this.is_picked = is_picked;
    }

    public boolean isFamily_picked() {
        return family_picked;
    }

    public void setFamily_picked(boolean family_picked) {
        this.family_picked = family_picked;
    }

    /**
     * Returns the live list rather than a copy, so adding to it changes this recipe.
     */
    public ArrayList<ObjFingerModel> getFingers() {
        return fingers;
    }

    public void setFingers(ArrayList<ObjFingerModel> fingers) {
        this.fingers = fingers;
    }

    public ArrayList<WorkDetailModel.StepsBean> getSteps() {
        return steps;
    }

    public void setSteps(ArrayList<WorkDetailModel.StepsBean> steps) {
        this.steps = steps;
    }

    /**
     * Lists every field, printing the lists and private_user through their own toString.
     */
    @Override
    public String toString() {
        return "FoodRecipeModel{" +
                "id=" + id +
                ", admin_order_count=" + admin_order_count +
                ", admin_order_family=" + admin_order_family +
                ", order_num=" + order_num +
                ", score=" + score +
                ", score_x=" + score_x +
                ", people_x=" + people_x +
                ", rid_x='" + rid_x + '\'' +
                ", title='" + title + '\'' +
                ", poster='" + poster + '\'' +
                ", material=" + material +
                ", cates=" + cates +
                ", has_pic=" + has_pic +
                ", is_fav=" + is_fav +
                ", is_goodat=" + is_goodat +
                ", is_picked=" + is_picked +
                ", family_picked=" + family_picked +
                ", fingers=" + fingers +
                ", steps=" + steps +
                ", private_user=" + private_user +
                '}';
    }
}
