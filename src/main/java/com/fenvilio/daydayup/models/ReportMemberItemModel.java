/*
 * One member's day in the family report: the member and that day's work plans by state.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

public class ReportMemberItemModel {
    private CurrentUser user;
    private ArrayList<WorkDetailModel> pending;
    private ArrayList<WorkDetailModel> complete;
    private ArrayList<WorkDetailModel> fail;

    public CurrentUser getUser() {
        return user;
    }

    public void setUser(CurrentUser user) {
        this.user = user;
    }

    public ArrayList<WorkDetailModel> getPending() {
        return pending;
    }

    public void setPending(ArrayList<WorkDetailModel> pending) {
        this.pending = pending;
    }

    public ArrayList<WorkDetailModel> getComplete() {
        return complete;
    }

    public void setComplete(ArrayList<WorkDetailModel> complete) {
        this.complete = complete;
    }

    public ArrayList<WorkDetailModel> getFail() {
        return fail;
    }

    public void setFail(ArrayList<WorkDetailModel> fail) {
        this.fail = fail;
    }
}
