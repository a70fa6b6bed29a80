/*
 * A family's work plans of one day: not yet done, done, and failed.
 */
package com.fenvilio.daydayup.models;

import java.util.ArrayList;

/**
 * Splits a day's plans into three lists, and ReportMemberItemModel inherits this. Only pending
 * starts empty, so complete and fail are null when the reply lacks them and have to be checked
 * before use.
 */
public class WorkPlanAllList {
    private ArrayList<WorkDetailModel> pending = new ArrayList<>();
    private ArrayList<WorkDetailModel> complete;
    private ArrayList<WorkDetailModel> fail;

    public ArrayList<WorkDetailModel> getPending() {
        return pending;
    }

    public ArrayList<WorkDetailModel> getComplete() {
        return complete;
    }

    public ArrayList<WorkDetailModel> getFail() {
        return fail;
    }

    /**
     * Prints the three lists, with a missing list shown as null.
     */
    @Override
    public String toString() {
        return "WorkPlanAllList{" +
                "pending=" + pending +
                ", complete=" + complete +
                ", fail=" + fail +
                '}';
    }
}
