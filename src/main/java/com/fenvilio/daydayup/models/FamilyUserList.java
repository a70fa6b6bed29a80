/*
 * One page of a family's members.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class FamilyUserList {
    private ArrayList<FamilyUserModel> items;

    public ArrayList<FamilyUserModel> getItems() {
        return items;
    }
}
