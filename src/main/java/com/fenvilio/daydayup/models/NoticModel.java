/*
 * Answer of sending a notice, with the notice stored.
 */
package com.fenvilio.daydayup.models;

public class NoticModel {
    private String status;
    private String message;
    private NoticeModel2 data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public NoticeModel2 getData() {
        return data;
    }

    public void setData(NoticeModel2 data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "NoticModel{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
