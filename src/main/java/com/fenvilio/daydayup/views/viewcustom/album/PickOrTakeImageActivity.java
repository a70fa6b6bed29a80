/*
 * Gets photos for a grid that holds nine: from the device's gallery (several at once, at most
 * 9 - "currentPicNums") or one from the camera. Each photo is copied into the app's cache
 * directory; the screen returns RESULT_OK with "path", the local paths, while
 * ImageController.getInstance().models holds the same photos as ImageModels.
 */
package com.fenvilio.daydayup.views.viewcustom.album;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.models.ImageModel;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PickOrTakeImageActivity extends BaseActivity {
    private static final int MAX_PICS = 9;
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_CAMERA_PERMISSION = 3;

    private int maxPics;
    /**
     * The file the camera writes its photo into.
     */
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_or_take_image);
        // Slots still free in the nine-picture grid: with "currentPicNums" 6 it is 3. At 0 or
        // below the gallery path keeps nothing and ends in the "no photo" toast, while the camera
        // path does not look at it.
        maxPics = MAX_PICS - getIntent().getIntExtra("currentPicNums", 0);
        // The camera app may push this screen out of memory; the saved path lets onActivityResult
        // of the recreated screen still find the photo.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }

        ImageView back = (ImageView) findViewById(R.id.topbar_back_img);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.topbar_title_txt)).setText("添加照片（最多" + maxPics + "张）");
        findViewById(R.id.act_pick_image_gallery).setOnClickListener(this);
        findViewById(R.id.act_pick_image_camera).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbar_back_img:
                finish();
                break;
            case R.id.act_pick_image_gallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Several pictures can be chosen only when more than one slot is left; a gallery
                // app may still return more, so onActivityResult trims the list.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxPics > 1);
                startActivityForResult(intent, REQUEST_GALLERY);
                break;
            case R.id.act_pick_image_camera:
                // When the permission is missing it is asked for first; the answer arrives in
                // onRequestPermissionsResult, which then calls takePhoto.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty grantResults means the request was cancelled, and it is treated like a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                toastMsg("没有相机权限，无法拍照");
            }
        }
    }

    private void takePhoto() {
        // Every shot gets a freshly named file; the camera writes into it through a content URI,
        // because newer platforms refuse to hand a raw file path to another app.
        cameraFile = newLocalFile("jpg");
        // getUriForFile throws if no FileProvider is registered under this authority or the file
        // lies outside its configured paths.
        Uri output = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // These flags let the camera app write into, and read, the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or shot ends here without a message, leaving the screen open and
        // ImageController untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        ArrayList<String> paths = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // A zero length means the camera returned OK without writing the photo, so it is not
            // offered.
            if (cameraFile != null && cameraFile.length() > 0) {
                paths.add(cameraFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_GALLERY && data != null) {
            ArrayList<Uri> uris = new ArrayList<>();
            // Several picked pictures arrive as ClipData, a single one as getData().
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            if (uris.size() > maxPics) {
                toastMsg("最多还能添加" + maxPics + "张，只取前" + maxPics + "张");
            }
            // The bound is on copies made, not uris read: with 3 slots and 5 picks where the
            // second can't be read, picks 1, 3 and 4 are kept.
            for (int i = 0; i < uris.size() && paths.size() < maxPics; i++) {
                String copy = copyToLocal(uris.get(i));
                if (copy != null) {
                    paths.add(copy);
                }
            }
        }
        if (paths.isEmpty()) {
            toastMsg("没有取到照片");
            return;
        }
        ArrayList<ImageModel> models = new ArrayList<>();
        for (String p : paths) {
            models.add(new ImageModel(p));
        }
        // Replaced, not appended: the list holds only this pick, in the same order as "path".
        ImageController.getInstance().models = models;
        Intent result = new Intent();
        result.putStringArrayListExtra("path", paths);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Copies the picture behind the uri into a new local file; null when it cannot be read.
     */
    private String copyToLocal(Uri uri) {
        String type = getContentResolver().getType(uri);
        // A type such as "image/png" gives a .png file; any other or unknown type, such as
        // "image/webp", is named .jpg without converting the bytes.
        File file = newLocalFile(type != null && type.endsWith("png") ? "png" : "jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Removes the partly written copy so a failed picture leaves no file behind; the
            // caller skips the null.
            file.delete();
            return null;
        }
    }

    private File newLocalFile(String ext) {
        File dir = new File(getCacheDir(), "album");
        dir.mkdirs();
        // The middle part counts entries already in the folder, so copies made in the same
        // millisecond still differ: with two files there, a copy at time t becomes pic_t_2.jpg.
        // The file is only named here; the copy's output stream or the camera creates it.
        return new File(dir, "pic_" + System.currentTimeMillis() + "_" + dir.list().length + "." + ext);
    }
}
