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

    public void setObj(WorkDetailModel obj) {
        this.obj = obj;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
