/*
 * One member's day in the family report: the member and that day's work plans by state.
 */
package com.fenvilio.daydayup.models;

public class ReportMemberItemModel extends WorkPlanAllList {
    private CurrentUser user;

    public CurrentUser getUser() {
        return user;
    }
}
