/*
 * App-wide settings: the server root (BASE_URL, also the prefix of server-relative image paths)
 * and the web root of share links (CURRENT_URL). Both default to the server replacement on this
 * machine; tests assign the fields to the port they start.
 */
package com.fenvilio.daydayup.common;

public class Constants {
    public static String BASE_URL = "http://127.0.0.1:8765";
    public static String CURRENT_URL = "http://127.0.0.1:8765";
    /**
     * The app id registered with WeChat for the share and login requests.
     */
    public static String WEIXIN_APP_ID = "wx0000000000000000";
}
