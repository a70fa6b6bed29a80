/*
 * A work plan on one day, with its state that day ("complete" when done).
 */
package com.fenvilio.daydayup.models;

public class WorkDetailWrapperModel {
    private WorkDetailModel obj;
    private String status;

    public WorkDetailModel getObj() {
        return obj;
    }

    public String getStatus() {
        return status;
    }
}
