/*
 * One tile of a photo grid: a local file path, a server-relative path, or the name of an add tile
 * ("first_default", "camera_default").
 */
package com.fenvilio.daydayup.models;

public class ImageModel {
    private String path;

    public ImageModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
