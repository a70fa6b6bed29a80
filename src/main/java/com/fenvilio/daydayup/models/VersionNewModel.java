/*
 * The newest app version on the server and its release notes.
 */
package com.fenvilio.daydayup.models;

public class VersionNewModel {
    private String version_number;
    private String content;

    public String getVersion_number() {
        return version_number;
    }

    public String getContent() {
        return content;
    }
}
