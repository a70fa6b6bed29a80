/*
 * Hands a downloaded APK to the system installer: the file is shared through the app's
 * FileProvider and opened with the package-archive type. newTask starts the installer in a task
 * of its own, for callers that are not an activity.
 */
package com.fenvilio.daydayup.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class InstallUtil {
    public static void install(Context context, String path, boolean newTask) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
