/*
 * An entry of a discover slot (grid or feed): a tag to list or a web page to open.
 */
package com.fenvilio.daydayup.models;

public class JiugonggeModel {
    private String type;
    private String title;
    private String icon;
    private String tag;
    private String url;
    private String url_poster;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getUrl_poster() {
        return url_poster;
    }
}
