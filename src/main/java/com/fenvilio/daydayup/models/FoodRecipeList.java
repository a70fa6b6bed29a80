/*
 * The recipes of a hand.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

/**
 * Holds a reply's recipes; items starts empty, so a reply without items gives an empty list.
 */
public class FoodRecipeList {
    private ArrayList<FoodRecipeModel> items = new ArrayList<>();

    public ArrayList<FoodRecipeModel> getItems() {
        return items;
    }
}
