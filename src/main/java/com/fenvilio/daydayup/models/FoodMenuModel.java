/*
 * The family's menu of one date ("yyyy-MM-dd") and meal period: the period's name and its recipes.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class FoodMenuModel {
    private String date;
    private String period_name;
    private ArrayList<FoodRecipeModel> items = new ArrayList<>();

    public String getDate() {
        return date;
    }

    public String getPeriod_name() {
        return period_name;
    }

    public ArrayList<FoodRecipeModel> getItems() {
        return items;
    }
}
