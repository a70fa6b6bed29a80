/*
 * A family's members, the LORDs and the other users (carers) apart.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class FamilyUserList2 {
    private ArrayList<FamilyUserModel> lords;
    private ArrayList<FamilyUserModel> users;

    public ArrayList<FamilyUserModel> getLords() {
        return lords;
    }

    public ArrayList<FamilyUserModel> getUsers() {
        return users;
    }
}
