/*
 * Supplies the placeholder drawable shown while a picture loads.
 */
package com.fenvilio.daydayup.utils;

import com.fenvilio.daydayup.R;

public class HolderPicUtil {
    private static HolderPicUtil instance;

    public static HolderPicUtil getInstance() {
        if (instance == null) {
            instance = new HolderPicUtil();
        }
        return instance;
    }

    public Integer getHolderPic() {
        return R.drawable.holder_pic;
    }
}
