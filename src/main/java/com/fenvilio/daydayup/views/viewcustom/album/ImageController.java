/*
 * Hands the images just picked from PickOrTakeImageActivity to the screen that opened it: the
 * picker puts them into models (in the order of its "path" result) before it returns.
 */
package com.fenvilio.daydayup.views.viewcustom.album;

import com.fenvilio.daydayup.models.ImageModel;

import java.util.ArrayList;

public class ImageController {
    private static ImageController instance;

    /**
     * The images of the last pick, as local file paths.
     */
    public ArrayList<ImageModel> models = new ArrayList<>();

    public static ImageController getInstance() {
        if (instance == null) {
            instance = new ImageController();
        }
        return instance;
    }
}
