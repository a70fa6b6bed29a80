/*
 * Shows one picture full screen: the URL comes as the "weburl" extra; a tap on it closes the screen.
 */
package com.fenvilio.daydayup.views.activity.picshow;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenvilio.daydayup.R;
import com.fenvilio.daydayup.utils.HolderPicUtil;
import com.fenvilio.daydayup.views.abstractbase.BaseActivity;

/**
 * Loads the picture at the "weburl" extra into a full-screen image with Glide, showing the app's
 * placeholder until it arrives; tapping the picture closes the screen.
 */
public class PicSingleShowAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_single_show);
        ImageView pic = (ImageView) findViewById(R.id.pic_single_show_img);
        pic.setOnClickListener(this);
        // Glide ties this load to the activity, so it stops when the screen is destroyed.
        Glide.with(this).load(getIntent().getStringExtra("weburl")).placeholder(HolderPicUtil.getInstance().getHolderPic()).into(pic);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The picture is the only view given this listener.
        if (v.getId() == R.id.pic_single_show_img) {
            finish();
        }
    }
}
